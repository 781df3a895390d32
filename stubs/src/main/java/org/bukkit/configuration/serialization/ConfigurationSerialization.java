/* Stand-in for the Bukkit 1.12 API (no registry serves it): turns maps whose "==" key names a class (by alias or
   class name) back into objects, through the class's static deserialize(Map) or valueOf(Map), or a Map constructor. */
package org.bukkit.configuration.serialization;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConfigurationSerialization {

    public static final String SERIALIZED_TYPE_KEY = "==";

    private static final Logger LOG = Logger.getLogger(ConfigurationSerialization.class.getName());

    private static final Map<String, Class<? extends ConfigurationSerializable>> classes = new ConcurrentHashMap<>();

    private static final Map<Class<?>, String> aliases = new ConcurrentHashMap<>();

    /**
     * No classes are registered up front here, while Bukkit registers its own serializable types
     * when the class loads.
     */
    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        registerClass(clazz, getAlias(clazz));
        registerClass(clazz, clazz.getName());
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz, String alias) {
        classes.put(alias, clazz);
        aliases.putIfAbsent(clazz, alias);
    }

    /** The "==" value written for the class: its @SerializableAs, else the alias it was registered under, else its name. */
    public static String getAlias(Class<?> clazz) {
        SerializableAs annotation = clazz.getAnnotation(SerializableAs.class);
        if (annotation != null)
            return annotation.value();
        // Bukkit does not consult registered aliases here: without @SerializableAs it gives the
        // class name.
        String alias = aliases.get(clazz);
        return alias != null ? alias : clazz.getName();
    }

    private static Class<? extends ConfigurationSerializable> classByAlias(String alias) {
        Class<? extends ConfigurationSerializable> clazz = classes.get(alias);
        if (clazz != null)
            return clazz;
        // Bukkit looks up registered aliases only, with no class-name lookup.
        try {
            Class<?> found = Class.forName(alias);
            if (ConfigurationSerializable.class.isAssignableFrom(found))
                return found.asSubclass(ConfigurationSerializable.class);
        } catch (ClassNotFoundException ignored) {
            // not a class name either
        }
        return null;
    }

    /** Builds the object the map describes; null (logged) when its class fails to build it. */
    public static ConfigurationSerializable deserializeObject(Map<String, ?> args) {
        Object alias = args.get(SERIALIZED_TYPE_KEY);
        if (alias == null)
            throw new IllegalArgumentException("The map has no '" + SERIALIZED_TYPE_KEY + "' key naming its class");
        Class<? extends ConfigurationSerializable> clazz = classByAlias(alias.toString());
        if (clazz == null)
            throw new IllegalArgumentException("Specified class does not exist ('" + alias + "')");
        try {
            // The first static method found decides the result, even null or a failure; Bukkit
            // then goes on to valueOf and a public Map constructor.
            for (String name : new String[] {"deserialize", "valueOf"}) {
                Method factory = staticFactory(clazz, name);
                if (factory != null)
                    return (ConfigurationSerializable) factory.invoke(null, args);
            }
            Constructor<? extends ConfigurationSerializable> constructor = clazz.getDeclaredConstructor(Map.class);
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (NoSuchMethodException e) {
            LOG.severe(clazz.getName() + " has no static deserialize(Map), valueOf(Map) or a Map constructor");
        } catch (InvocationTargetException e) {
            LOG.log(Level.SEVERE, "Could not deserialize " + clazz.getName(), e.getCause());
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOG.log(Level.SEVERE, "Could not deserialize " + clazz.getName(), e);
        }
        return null;
    }

    private static Method staticFactory(Class<?> clazz, String name) {
        try {
            Method method = clazz.getDeclaredMethod(name, Map.class);
            if (!Modifier.isStatic(method.getModifiers())
                    || !ConfigurationSerializable.class.isAssignableFrom(method.getReturnType()))
                return null;
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
