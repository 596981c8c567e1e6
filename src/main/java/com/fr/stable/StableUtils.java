package com.fr.stable;

import com.fr.general.GeneralUtils;

import java.awt.Color;
import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * General helpers: paths and files, joining and splitting, reflection, cloning, colours, locales.
 */
public class StableUtils {

    private StableUtils() {
    }

    /**
     * Joins path parts with single "/" between them; backslashes become "/", null and empty parts are skipped.
     * pathJoin("/", "WEB-INF", "a.xml") gives "/WEB-INF/a.xml".
     */
    public static String pathJoin(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            part = part.replace('\\', '/');
            if (sb.length() == 0) {
                sb.append(part);
                continue;
            }
            boolean endSlash = sb.charAt(sb.length() - 1) == '/';
            boolean startSlash = part.charAt(0) == '/';
            if (endSlash && startSlash) {
                sb.append(part, 1, part.length());
            } else {
                sb.append(endSlash || startSlash ? "" : "/").append(part);
            }
        }
        return sb.toString();
    }

    /**
     * Joins the elements with the separator; null elements count as "".
     */
    public static String join(Object[] array, String separator) {
        return StringUtils.join(separator, array);
    }

    public static String join(Collection<?> collection, String separator) {
        return collection == null ? null : StringUtils.join(separator, collection.toArray());
    }

    /**
     * A new list of mapper's value for each element.
     */
    public static List map(List src, Mapper mapper) {
        List result = new ArrayList(src.size());
        for (int i = 0; i < src.size(); i++) {
            result.add(mapper.map(i, src.get(i), src));
        }
        return result;
    }

    /**
     * Splits at every occurrence of the delimiter (taken literally), keeping empty parts;
     * null or "" gives no parts.
     */
    public static String[] splitString(String str, String delimiter) {
        if (str == null || str.length() == 0) {
            return new String[0];
        }
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int at;
        while (delimiter != null && delimiter.length() > 0 && (at = str.indexOf(delimiter, start)) >= 0) {
            parts.add(str.substring(start, at));
            start = at + delimiter.length();
        }
        parts.add(str.substring(start));
        return parts.toArray(new String[parts.size()]);
    }

    /**
     * Deletes a file, or a folder with all it holds. True when nothing is left.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return true;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Makes the folder and its parents; true when it exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Whether the value is formula text, a String starting with "=".
     */
    public static boolean canBeFormula(Object value) {
        return value instanceof String && ((String) value).startsWith("=");
    }

    /**
     * CSS form of a colour: "rgb(r,g,b)", "rgba(r,g,b,a)" when partly transparent, "transparent" for none.
     */
    public static String javaColorToCSSColor(Color color) {
        if (color == null || color.getAlpha() == 0) {
            return "transparent";
        }
        String rgb = color.getRed() + "," + color.getGreen() + "," + color.getBlue();
        if (color.getAlpha() == 255) {
            return "rgb(" + rgb + ")";
        }
        return "rgba(" + rgb + "," + new BigDecimal(color.getAlpha() / 255.0).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + ")";
    }

    /**
     * Locale of "zh_CN", "en-US", "ja"...; null for blank text.
     */
    public static Locale createLocale(String text) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String[] parts = text.trim().split("[_-]", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /**
     * Whether the JVM runs with -Ddebug=true.
     */
    public static boolean isDebug() {
        return Boolean.getBoolean("debug");
    }

    /**
     * The licence bytes, null when unregistered.
     */
    public static byte[] getBytes() {
        return LicUtils.getBytes();
    }

    /**
     * Whether obj is an instance of clazz; false for null.
     */
    public static boolean objectInstanceOf(Object obj, Class clazz) {
        return obj != null && clazz != null && clazz.isInstance(obj);
    }

    /**
     * The folder the program is installed in: the parent of the "lib" folder holding its jar, "." when it
     * does not run from such a jar.
     */
    public static String getInstallHome() {
        try {
            URL location = StableUtils.class.getProtectionDomain().getCodeSource().getLocation();
            File jar = new File(location.toURI());
            File lib = jar.getParentFile();
            if (jar.isFile() && lib != null && "lib".equals(lib.getName()) && lib.getParentFile() != null) {
                return lib.getParentFile().getAbsolutePath();
            }
        } catch (Exception e) {
            // no code source: no install folder
        }
        return ".";
    }

    /**
     * The singleton of the class when it has a static getInstance(), otherwise a new instance.
     */
    public static <T> T getInstance(Class<T> clazz) throws Exception {
        try {
            Method method = clazz.getMethod("getInstance");
            if (Modifier.isStatic(method.getModifiers())) {
                return clazz.cast(method.invoke(null));
            }
        } catch (NoSuchMethodException e) {
            // no singleton
        }
        return clazz.newInstance();
    }

    /**
     * Calls a public static method found by class name; null when the class or method is not there or fails.
     */
    public static Object invokeMethod(String className, String methodName, Class[] types, Object[] args) {
        try {
            return Class.forName(className).getMethod(methodName, types).invoke(null, args);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Sets a field of the object (declared in its class or a superclass), whatever its access.
     */
    public static void setPrivateFieldValue(Object obj, String fieldName, Object value) throws Exception {
        for (Class c = obj.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                field.set(obj, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }

    /**
     * A deep-enough copy: arrays element by element, objects with a public clone through it,
     * anything else (immutable values) as it is.
     */
    public static Object cloneObject(Object obj) throws CloneNotSupportedException {
        if (obj == null) {
            return null;
        }
        if (obj instanceof FCloneable) {
            return ((FCloneable) obj).clone();
        }
        if (obj.getClass().isArray()) {
            int length = Array.getLength(obj);
            Object copy = Array.newInstance(obj.getClass().getComponentType(), length);
            for (int i = 0; i < length; i++) {
                Array.set(copy, i, obj.getClass().getComponentType().isPrimitive() ? Array.get(obj, i) : cloneObject(Array.get(obj, i)));
            }
            return copy;
        }
        if (obj instanceof Cloneable) {
            try {
                return obj.getClass().getMethod("clone").invoke(obj);
            } catch (NoSuchMethodException e) {
                return obj;
            } catch (Exception e) {
                CloneNotSupportedException ex = new CloneNotSupportedException(obj.getClass().getName());
                ex.initCause(e);
                throw ex;
            }
        }
        return obj;
    }

    /**
     * A new ListMap in the same order with every value cloned by cloneObject.
     */
    public static ListMap cloneListMap(ListMap map) throws CloneNotSupportedException {
        if (map == null) {
            return null;
        }
        ListMap copy = new ListMap(map.size());
        for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            copy.put(entry.getKey(), cloneObject(entry.getValue()));
        }
        return copy;
    }

    /**
     * Plain digits for a number, never the "1.0E10" form; stripZeros drops trailing zeros of the fraction.
     */
    public static String convertNumberStringToString(Number number, boolean stripZeros) {
        BigDecimal decimal = new BigDecimal(number.toString());
        if (stripZeros) {
            decimal = decimal.stripTrailingZeros();
        }
        return decimal.toPlainString();
    }

    /**
     * See GeneralUtils.string2Number.
     */
    public static Number string2Number(String text) {
        return GeneralUtils.string2Number(text);
    }

    /**
     * File extension guessed from the first bytes, ".txt" when no known kind matches.
     */
    public static String getFileTypeFromBytes(byte[] bytes) {
        String[][] magic = {
                {"89504e47", ".png"}, {"ffd8ff", ".jpg"}, {"47494638", ".gif"}, {"424d", ".bmp"},
                {"25504446", ".pdf"}, {"504b0304", ".zip"}, {"d0cf11e0", ".doc"}, {"49492a00", ".tif"}, {"4d4d002a", ".tif"}
        };
        StringBuilder head = new StringBuilder();
        for (int i = 0; bytes != null && i < Math.min(bytes.length, 4); i++) {
            head.append(String.format("%02x", bytes[i] & 0xff));
        }
        for (String[] m : magic) {
            if (head.toString().startsWith(m[0])) {
                return m[1];
            }
        }
        return ".txt";
    }
}
