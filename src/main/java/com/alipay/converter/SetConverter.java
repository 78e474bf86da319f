/*
 * Decodes a JSONArray into a HashSet, decoding each element through DecodeDispatcher as the first
 * type argument. Equal decoded elements collapse into one and order is not kept.
 */
package com.alipay.converter;

import org.json.alipay.JSONArray;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Set;

public final class SetConverter implements Decoder {

    @Override
    public final Object decode(Object json, Type t) {
        if (!json.getClass().equals(JSONArray.class)) {
            return null;
        }
        JSONArray ja = (JSONArray) json;
        Set<Object> e = new HashSet<Object>();
        // A raw Set decodes its elements as Object.
        Type pt = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
        int l = ja.length();
        for (int i = 0; i < l; i++) {
            e.add(DecodeDispatcher.decode(ja.opt(i), pt));
        }
        return e;
    }

    @Override
    public final boolean supports(Class<?> clazz) {
        return Set.class.isAssignableFrom(clazz);
    }
}
