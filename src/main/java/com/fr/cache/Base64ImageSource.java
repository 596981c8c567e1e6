package com.fr.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Images exported by the page, as base64 text by id, for export_image to hand out.
 */
public class Base64ImageSource {
    /**
     * The map is shared by all threads. A null id or text throws NullPointerException, on get too.
     * Nothing in this class removes an entry.
     */
    private static Map<String, String> images = new ConcurrentHashMap<String, String>();

    private Base64ImageSource() {
    }

    public static void putBase64Image(String id, String base64) {
        images.put(id, base64);
    }

    /**
     * @return the base64 text of the image, null while it is not there
     */
    public static String getBase64Image(String id) {
        return images.get(id);
    }
}
