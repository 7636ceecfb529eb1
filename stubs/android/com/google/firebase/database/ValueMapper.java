// Stand-in for Firebase Realtime Database (a small in-memory replacement): turns written values into
// the stored tree (TreeMaps in key order with String, Boolean, Long and Double leaves) and stored
// values back into plain maps or the app's model classes.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ValueMapper {

    /**
     * Keys that are 32-bit integers come first, in numeric order; then the rest as strings.
     */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = intKey(a);
            Integer ib = intKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    private static Integer intKey(String key) {
        try {
            int i = Integer.parseInt(key);
            return String.valueOf(i).equals(key) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    /**
     * Returns the stored form of a written value; null, an empty map or list and a map of nulls
     * all mean "no value". A POJO becomes a map of its public getters and fields without @Exclude.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < Long.MAX_VALUE ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            return System.currentTimeMillis();
        }
        Map<String, Object> source;
        if (value instanceof Map) {
            //noinspection unchecked
            source = (Map<String, Object>) value;
        } else if (value instanceof List) {
            source = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                source.put(String.valueOf(i), list.get(i));
            }
        } else {
            source = fromBean(value);
        }
        TreeMap<String, Object> node = newNode();
        for (Map.Entry<String, Object> entry : source.entrySet()) {
            Object child = toStored(entry.getValue());
            if (child != null) node.put(entry.getKey(), child);
        }
        return node.isEmpty() ? null : node;
    }

    private static Map<String, Object> fromBean(Object bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String name = method.getName();
                String property = name.startsWith("get") && name.length() > 3 ? name.substring(3)
                        : name.startsWith("is") && name.length() > 2 ? name.substring(2) : null;
                if (property == null || method.getParameterTypes().length > 0 || name.equals("getClass")
                        || Modifier.isStatic(method.getModifiers()) || method.getReturnType() == void.class
                        || method.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                method.setAccessible(true);
                map.put(Character.toLowerCase(property.charAt(0)) + property.substring(1), method.invoke(bean));
            }
            for (Field field : bean.getClass().getFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                        && !field.isAnnotationPresent(Exclude.class)) {
                    field.setAccessible(true);
                    map.put(field.getName(), field.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize " + bean.getClass(), e);
        }
        return map;
    }

    /**
     * Returns a mutable copy of a stored value: nodes become HashMaps.
     */
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) return stored;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
            map.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return map;
    }

    /**
     * Builds the given type from a stored value. A model class needs a no-argument constructor; each
     * child is set through a public setter or else a field of the same name (final or not). Unknown
     * children are skipped.
     */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object stored, Class<T> type) {
        if (stored == null) return null;
        if (type == Object.class || Map.class.isAssignableFrom(type)) return (T) toPlain(stored);
        if (type == String.class) return (T) stored;
        if (type == Boolean.class || type == boolean.class) return (T) stored;
        if (type == Long.class || type == long.class) return (T) (Long) ((Number) stored).longValue();
        if (type == Integer.class || type == int.class) return (T) (Integer) ((Number) stored).intValue();
        if (type == Double.class || type == double.class) return (T) (Double) ((Number) stored).doubleValue();
        if (type == Float.class || type == float.class) return (T) (Float) ((Number) stored).floatValue();
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T bean = constructor.newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
                setProperty(bean, (String) entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not build " + type.getName(), e);
        }
    }

    private static void setProperty(Object bean, String property, Object stored) throws ReflectiveOperationException {
        String setter = "set" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                method.invoke(bean, convert(stored, method.getParameterTypes()[0]));
                return;
            }
        }
        for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(property);
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(bean, convert(stored, field.getType()));
                }
                return;
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
    }
}
