// Stand-in for the Firebase Realtime Database client's mapping of Java objects to stored values,
// for running the app here.
package com.google.firebase.database;

import java.lang.invoke.MethodType;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stored form: String, Long, Double, Boolean, or a non-empty TreeMap in key order; absent is null.
 * Read form: the same leaves, HashMap for objects, ArrayList for children keyed 0..n.
 */
final class ValueMapper {
    private static final Map<Class<?>, Bean> BEANS = new HashMap<>();

    private ValueMapper() {
    }

    /** Public getters, setters and fields of a class, by stored key. */
    private static final class Bean {
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();
    }

    /** Turns a value the app writes into stored form; ServerValue.TIMESTAMP becomes now. */
    static Object toNode(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> out = new TreeMap<>(FirebaseDatabase.KEY_ORDER);
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && map.containsKey(".sv")) {
                if ("timestamp".equals(map.get(".sv"))) {
                    return now;
                }
                throw new DatabaseException("Unknown server value: " + map.get(".sv"));
            }
            for (Map.Entry<?, ?> e : map.entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new DatabaseException("Map keys must be strings, found " + e.getKey());
                }
                putChild(out, FirebaseDatabase.checkKey((String) e.getKey()), e.getValue(), now);
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(out, String.valueOf(i++), item, now);
            }
        } else if (value.getClass().isArray() || value instanceof Character) {
            throw new DatabaseException("Can't store a value of " + value.getClass().getName());
        } else {
            // An enum gets no case of its own here, so it falls through to this bean path. The
            // Firebase client stores an enum as its name string.
            Bean bean = bean(value.getClass());
            if (bean.getters.isEmpty() && bean.fields.isEmpty()) {
                throw new DatabaseException("No properties to store on " + value.getClass().getName());
            }
            try {
                for (Map.Entry<String, Method> e : bean.getters.entrySet()) {
                    putChild(out, e.getKey(), e.getValue().invoke(value), now);
                }
                for (Map.Entry<String, Field> e : bean.fields.entrySet()) {
                    if (!bean.getters.containsKey(e.getKey())) {
                        putChild(out, e.getKey(), e.getValue().get(value), now);
                    }
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Can't read " + value.getClass().getName() + ": " + ex);
            }
        }
        return out.isEmpty() ? null : out;
    }

    private static void putChild(Map<String, Object> out, String key, Object value, long now) {
        Object node = toNode(value, now);
        if (node != null) {
            out.put(key, node);
        }
    }

    /** Stored form to read form: objects as HashMap, children keyed 0..n (dense enough) as a List. */
    @SuppressWarnings("unchecked")
    static Object toRead(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = FirebaseDatabase.intKey(key);
            if (index == null || index < 0) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, index);
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : map.entrySet()) {
                list.set(Integer.parseInt(e.getKey()), toRead(e.getValue()));
            }
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), toRead(e.getValue()));
        }
        return out;
    }

    /** Read form to the given type, as getValue(Class) does. */
    @SuppressWarnings("unchecked")
    static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> c = box(rawClass(type));
        if (c == Object.class) {
            return value;
        }
        if (c == String.class || c == Boolean.class) {
            if (c.isInstance(value)) {
                return value;
            }
        } else if (Number.class.isAssignableFrom(c)) {
            if (value instanceof Number) {
                return toNumber((Number) value, c);
            }
        } else if (Map.class.isAssignableFrom(c)) {
            if (value instanceof Map) {
                Map<String, Object> out = (Map<String, Object>) newInstance(c, HashMap.class);
                for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                    out.put(e.getKey(), convert(e.getValue(), typeArg(type, 1)));
                }
                return out;
            }
        } else if (Collection.class.isAssignableFrom(c)) {
            if (value instanceof List) {
                Collection<Object> out = (Collection<Object>) newInstance(c, ArrayList.class);
                for (Object item : (List<Object>) value) {
                    out.add(convert(item, typeArg(type, 0)));
                }
                return out;
            }
        } else if (value instanceof Map) {
            return toBean((Map<String, Object>) value, c);
        }
        throw new DatabaseException("Failed to convert a value of type " + value.getClass().getName()
                + " to " + type.getTypeName());
    }

    private static Object toNumber(Number n, Class<?> c) {
        if (c == Integer.class && (n.longValue() < Integer.MIN_VALUE || n.longValue() > Integer.MAX_VALUE)) {
            throw new DatabaseException("Numeric value out of 32-bit integer range: " + n);
        }
        return c == Integer.class ? (Object) n.intValue() : c == Long.class ? (Object) n.longValue()
                : c == Double.class ? (Object) n.doubleValue() : c == Float.class ? (Object) n.floatValue()
                : c == Short.class ? (Object) n.shortValue() : c == Byte.class ? (Object) n.byteValue() : n;
    }

    private static Object toBean(Map<String, Object> map, Class<?> c) {
        Object obj = newInstance(c, c);
        Bean bean = bean(c);
        try {
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Method setter = bean.setters.get(e.getKey());
                Field field = bean.fields.get(e.getKey());
                if (setter != null) {
                    Object v = convert(e.getValue(), setter.getGenericParameterTypes()[0]);
                    if (v != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.invoke(obj, v);
                    }
                } else if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) {
                        field.set(obj, v);
                    }
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Can't fill " + c.getName() + ": " + ex);
        }
        return obj;
    }

    /** An instance of c by its no-arg constructor; an interface or abstract type gets fallback. */
    private static Object newInstance(Class<?> c, Class<?> fallback) {
        Class<?> k = c.isInterface() || Modifier.isAbstract(c.getModifiers()) ? fallback : c;
        if (!c.isAssignableFrom(k)) {
            throw new DatabaseException("Can't make an instance of " + c.getName());
        }
        try {
            java.lang.reflect.Constructor<?> ctor = k.getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException ex) {
            throw new DatabaseException("Class " + c.getName() + " has no no-argument constructor");
        }
    }

    private static Class<?> rawClass(Type t) {
        if (t instanceof Class) {
            return (Class<?>) t;
        }
        if (t instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) t).getRawType());
        }
        if (t instanceof WildcardType) {
            return rawClass(((WildcardType) t).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArg(Type t, int i) {
        if (t instanceof ParameterizedType) {
            Type[] args = ((ParameterizedType) t).getActualTypeArguments();
            if (args.length > i) {
                return args[i];
            }
        }
        return Object.class;
    }

    private static Class<?> box(Class<?> c) {
        return MethodType.methodType(c).wrap().returnType();
    }

    /** The stored key of getFoo/isFoo/setFoo: the rest of the name, its leading capitals lowered. */
    private static String propertyName(AccessibleObject member, String rest) {
        PropertyName named = member.getAnnotation(PropertyName.class);
        if (named != null) {
            return named.value();
        }
        char[] chars = rest.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private static synchronized Bean bean(Class<?> c) {
        Bean bean = BEANS.get(c);
        if (bean != null) {
            return bean;
        }
        bean = new Bean();
        Set<String> excluded = new HashSet<>();
        for (Method m : c.getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                    || m.getDeclaringClass() == Object.class
                    || m.getDeclaringClass().getName().startsWith("android.")) {
                continue;
            }
            String prop = null;
            boolean getter = m.getParameterCount() == 0 && m.getReturnType() != void.class;
            if (getter && name.startsWith("get") && name.length() > 3) {
                prop = propertyName(m, name.substring(3));
            } else if (getter && name.startsWith("is") && name.length() > 2) {
                prop = propertyName(m, name.substring(2));
            } else if (m.getParameterCount() == 1 && name.startsWith("set") && name.length() > 3) {
                prop = propertyName(m, name.substring(3));
            }
            if (prop == null) {
                continue;
            }
            if (m.isAnnotationPresent(Exclude.class)) {
                excluded.add(prop);
            } else {
                (getter ? bean.getters : bean.setters).putIfAbsent(prop, m);
            }
        }
        for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()) {
                    continue;
                }
                PropertyName named = f.getAnnotation(PropertyName.class);
                String prop = named != null ? named.value() : f.getName();
                if (f.isAnnotationPresent(Exclude.class)) {
                    excluded.add(prop);
                } else if (Modifier.isPublic(mod) || (bean.getters.containsKey(prop)
                        && !bean.setters.containsKey(prop))) {
                    // A non-public field is filled only when a public getter, and no setter, stands for it.
                    f.setAccessible(true);
                    bean.fields.putIfAbsent(prop, f);
                }
            }
        }
        bean.getters.keySet().removeAll(excluded);
        bean.setters.keySet().removeAll(excluded);
        bean.fields.keySet().removeAll(excluded);
        BEANS.put(c, bean);
        return bean;
    }
}
