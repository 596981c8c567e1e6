package com.fr.stable.bridge;

import com.fr.general.FRLogger;
import com.fr.stable.bridge.event.StableFactoryMessageTransponder;
import com.fr.stable.bridge.event.StableFactoryResourceType;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry through which modules hand each other objects and classes by mark name, plus the
 * JS, CSS and locale files that the web pages are built from.
 * Files are kept per name in the order first registered; registering a path again changes nothing.
 */
public class StableFactory {
    private static final Map<String, Object> MARKED_OBJECTS = new ConcurrentHashMap<String, Object>();
    private static final Map<String, Class<?>> MARKED_CLASSES = new ConcurrentHashMap<String, Class<?>>();
    private static final Map<String, Object> XML_DESCRIPTIONS = new ConcurrentHashMap<String, Object>();
    /**
     * These are plain HashMaps, so every access goes through addFiles or getFiles, which lock the
     * map itself.
     */
    private static final Map<String, Set<String>> JS_FILES = new HashMap<String, Set<String>>();
    private static final Map<String, Set<String>> CSS_FILES = new HashMap<String, Set<String>>();
    private static final Set<String> LOCALE_FILES = new LinkedHashSet<String>();

    private StableFactory() {
    }

    /**
     * A null mark or object throws NullPointerException, as ConcurrentHashMap takes no nulls. A
     * later registration under the same mark replaces the earlier one.
     */
    public static void registerMarkedObject(String mark, Object object) {
        MARKED_OBJECTS.put(mark, object);
    }

    /**
     * @return the object registered under the mark, null if none
     */
    @SuppressWarnings("unchecked")
    public static <T> T getMarkedObject(String mark, Class<T> type) {
        // The cast is unchecked, so an object of the wrong type shows up as a ClassCastException
        // where the caller uses the result.
        return (T) MARKED_OBJECTS.get(mark);
    }

    public static ExtraClassManagerProvider getExtraClassManager() {
        return getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
    }

    public static void registerMarkedClass(String mark, Class<?> clazz) {
        MARKED_CLASSES.put(mark, clazz);
    }

    /**
     * @return the class registered under the mark, null if none
     */
    @SuppressWarnings("unchecked")
    public static <T> Class<? extends T> getMarkedClass(String mark, Class<T> type) {
        return (Class<? extends T>) MARKED_CLASSES.get(mark);
    }

    /**
     * The singleton of the class registered under the mark, got from its static getInstance();
     * null if no class is registered or it gives none.
     */
    public static <T> T getStaticMarkedInstanceObjectFromClass(String mark, Class<T> type) {
        Class<? extends T> clazz = getMarkedClass(mark, type);
        if (clazz == null) {
            return null;
        }
        try {
            // Any failure is logged and gives null. This covers a missing public static
            // getInstance, an exception inside it, and a result of another type.
            return type.cast(clazz.getMethod("getInstance").invoke(null));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Registers the object that stands for an XML tag, e.g. "Formula".
     */
    public static void registerXMLDescription(String tagName, Object description) {
        XML_DESCRIPTIONS.put(tagName, description);
    }

    public static Object getXMLDescription(String tagName) {
        return XML_DESCRIPTIONS.get(tagName);
    }

    /**
     * Appends the files to the script bundle of the name; the customers of TYPE_JS are told when
     * the bundle grows.
     */
    public static void registerJavaScriptFiles(String name, String[] files) {
        // Customers are told only when at least one new path was added. They are told after the
        // lock is released, on the calling thread.
        if (addFiles(JS_FILES, name, files)) {
            StableFactoryMessageTransponder.getInstance().resourceUpdated(StableFactoryResourceType.TYPE_JS);
        }
    }

    public static String[] getJavaScriptFiles(String name) {
        return getFiles(JS_FILES, name);
    }

    /**
     * The script bundle of the name, its files simply joined.
     */
    public static Aggregate getJavaScriptAggregate(String name) {
        // The files are taken now, so later registrations do not change this aggregate.
        return new Aggregate(getJavaScriptFiles(name), null);
    }

    /**
     * Appends the files to the style bundle of the name; the customers of TYPE_CSS are told when
     * the bundle grows.
     */
    public static void registerStyleFiles(String name, String[] files) {
        if (addFiles(CSS_FILES, name, files)) {
            StableFactoryMessageTransponder.getInstance().resourceUpdated(StableFactoryResourceType.TYPE_CSS);
        }
    }

    public static String[] getStyleFiles(String name) {
        return getFiles(CSS_FILES, name);
    }

    /**
     * Appends locale files (resource bundle base names); later files win on equal keys.
     */
    public static void registerLocaleFile(String[] files) {
        synchronized (LOCALE_FILES) {
            // A path already present keeps its first position.
            for (String file : files) {
                LOCALE_FILES.add(file);
            }
        }
    }

    public static String[] getLocaleFiles() {
        synchronized (LOCALE_FILES) {
            // Returns a new array, so callers cannot change the registry through it.
            return LOCALE_FILES.toArray(new String[LOCALE_FILES.size()]);
        }
    }

    private static boolean addFiles(Map<String, Set<String>> map, String name, String[] files) {
        boolean changed = false;
        synchronized (map) {
            Set<String> set = map.get(name);
            // An empty files array still creates an empty bundle for the name but reports no
            // change.
            if (set == null) {
                set = new LinkedHashSet<String>();
                map.put(name, set);
            }
            for (String file : files) {
                // Non-short-circuit |= so every file is added even after changed is already true.
                changed |= set.add(file);
            }
        }
        return changed;
    }

    private static String[] getFiles(Map<String, Set<String>> map, String name) {
        synchronized (map) {
            Set<String> set = map.get(name);
            // An unknown name gives an empty array, never null.
            return set == null ? new String[0] : set.toArray(new String[set.size()]);
        }
    }
}
