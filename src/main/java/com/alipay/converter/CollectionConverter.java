/*
 * Converts between JSONArray values and Java collections. decode first asks createCollection for a
 * concrete collection matching the raw class, then decodes each element through DecodeDispatcher
 * using the first type argument. encode walks any Iterable into a List of ValueEncoder results.
 */
package com.alipay.converter;

import com.alipay.json.util.TypeUtils;

import org.json.alipay.JSONArray;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

public final class CollectionConverter implements Decoder, Encoder {

    @Override
    public final Object decode(Object json, Type t) {
        if (!json.getClass().equals(JSONArray.class)) {
            return null;
        }
        Class<?> comtype = TypeUtils.getRawClass(t);
        JSONArray ja = (JSONArray) json;
        // The collection is created before the parameterized check below, so a failing
        // instantiation surfaces first even for a raw type.
        Collection<Object> co = createCollection(comtype, t);
        // Only the first type argument is used, so List<String> decodes every element as String.
        if (t instanceof ParameterizedType) {
            Type pt = ((ParameterizedType) t).getActualTypeArguments()[0];
            int l = ja.length();
            for (int i = 0; i < l; i++) {
                co.add(DecodeDispatcher.decode(ja.opt(i), pt));
            }
        } else {
            // A raw type such as plain List.class is rejected here rather than decoded as Object
            // items.
            throw new IllegalArgumentException("Does not support the implement for generics.");
        }
        return co;
    }

    @Override
    public final Object encode(Object obj) {
        List<Object> list = new ArrayList<Object>();
        for (Object a : (Iterable<?>) obj) {
            list.add(ValueEncoder.encode(a));
        }
        return list;
    }

    /**
     * The checks run in order, and the first implementation assignable to comtype wins. Set gets
     * a HashSet, dropping duplicates and order. Collection or List gets an ArrayList, and
     * SortedSet gets a TreeSet.
     */
    private static Collection<Object> createCollection(Class<?> comtype, Type t) {
        Collection<Object> co = null;
        // These two are matched by identity first because both are also supertypes of HashSet and
        // would otherwise get a HashSet.
        if (comtype == AbstractCollection.class || comtype == Collection.class) {
            co = new ArrayList<Object>();
        } else {
            // Any supertype of HashSet lands here, including Set, AbstractSet and Object.
            if (comtype.isAssignableFrom(HashSet.class)) {
                co = new HashSet<Object>();
            } else {
                // Any supertype of HashSet was caught above, so this branch is reached for
                // LinkedHashSet itself.
                if (comtype.isAssignableFrom(LinkedHashSet.class)) {
                    co = new LinkedHashSet<Object>();
                } else {
                    if (comtype.isAssignableFrom(TreeSet.class)) {
                        co = new TreeSet<Object>();
                    } else {
                        // Reached by List, AbstractList and ArrayList; set types were handled
                        // earlier.
                        if (comtype.isAssignableFrom(ArrayList.class)) {
                            co = new ArrayList<Object>();
                        } else {
                            if (comtype.isAssignableFrom(EnumSet.class)) {
                                // An EnumSet needs the enum class, taken from the type argument of
                                // t.
                                Type itemType = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : Object.class;
                                co = EnumSet.noneOf((Class) itemType);
                            } else {
                                try {
                                    // Any other class is built through its no-argument
                                    // constructor; interfaces, abstract classes or a failing
                                    // constructor end in IllegalArgumentException.
                                    co = (Collection<Object>) comtype.newInstance();
                                } catch (Exception e) {
                                    throw new IllegalArgumentException("create instane error, class " + comtype.getName());
                                }
                            }
                        }
                    }
                }
            }
        }
        return co;
    }

    @Override
    public final boolean supports(Class<?> clazz) {
        // Any Collection subtype, including sets, is accepted.
        return Collection.class.isAssignableFrom(clazz);
    }
}
