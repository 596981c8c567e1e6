package com.fr.stable;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds folders and jars (of plugins) to the class path at run time. They go into the class loader of
 * this program when that is a URLClassLoader open to it (Java 8), and always into a URLClassLoader of
 * our own whose parent is that loader: load plugin classes through getClassLoader().
 */
public class ExtClasspathLoader {

    private static final ExtLoader LOADER = new ExtLoader(ExtClasspathLoader.class.getClassLoader());

    private ExtClasspathLoader() {
    }

    /**
     * Adds the folder itself (classes) and every jar under it; nothing when it does not exist.
     */
    public static void loadClasspath(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return;
        }
        List<File> files = new ArrayList<File>();
        files.add(dir);
        collectJars(dir, files);
        for (File file : files) {
            try {
                addURL(file.toURI().toURL());
            } catch (Exception e) {
                // a bad path adds nothing
            }
        }
    }

    /**
     * The loader that sees everything added here.
     */
    public static ClassLoader getClassLoader() {
        return LOADER;
    }

    private static void collectJars(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                collectJars(child, files);
            } else if (child.getName().toLowerCase().endsWith(".jar")) {
                files.add(child);
            }
        }
    }

    private static synchronized void addURL(URL url) {
        for (URL known : LOADER.getURLs()) {
            if (known.equals(url)) {
                return;
            }
        }
        ClassLoader parent = LOADER.getParent();
        if (parent instanceof URLClassLoader) {
            try {
                Method method = URLClassLoader.class.getDeclaredMethod("addURL", URL.class);
                method.setAccessible(true);
                method.invoke(parent, url);
            } catch (Exception e) {
                // closed to reflection (Java 9 and later): our own loader serves
            }
        }
        LOADER.addURL(url);
    }

    private static class ExtLoader extends URLClassLoader {
        ExtLoader(ClassLoader parent) {
            super(new URL[0], parent);
        }

        protected void addURL(URL url) {
            super.addURL(url);
        }
    }
}
