/*
 * Converts between JSONArray values and Java arrays. decode builds an array of the target class's
 * component type and fills each slot by decoding the matching element through DecodeDispatcher
 * with that component type, so nested arrays recurse. encode turns any array into a List of
 * ValueEncoder results.
 */
package com.alipay.converter;

import org.json.alipay.JSONArray;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter implements Decoder, Encoder {

    @Override
    public final Object decode(Object json, Type t) {
        // Only an exact JSONArray is accepted; a subclass or any other value yields null rather
        // than an exception.
        if (!json.getClass().equals(JSONArray.class)) {
            return null;
        }
        JSONArray ja = (JSONArray) json;
        if (t instanceof GenericArrayType) {
            throw new IllegalArgumentException("Does not support generic array!");
        }
        // For int[].class this is int.class, and Array.set unboxes each decoded value into the
        // primitive slot.
        Class<?> comtype = ((Class<?>) t).getComponentType();
        int length = ja.length();
        // A JSON array of 3 items with target String[].class gives a String[3] filled in index
        // order.
        Object arry = Array.newInstance(comtype, length);
        for (int i = 0; i < length; ++i) {
            Array.set(arry, i, DecodeDispatcher.decode(ja.opt(i), comtype));
        }
        return arry;
    }

    @Override
    public final Object encode(Object obj) {
        // Object and primitive arrays are both read element by element; primitive items are boxed.
        int length = Array.getLength(obj);
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < length; ++i) {
            list.add(ValueEncoder.encode(Array.get(obj, i)));
        }
        return list;
    }

    @Override
    public final boolean supports(Class<?> clazz) {
        // Any array class, object or primitive, is accepted.
        return clazz.isArray();
    }
}
