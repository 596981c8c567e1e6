package com.fr.cluster.rpc;

/**
 * Names of remote skeletons and null-safe comparison.
 */
class RPCUtil {

    private static final String PORT_SEPARATOR = "@";

    private RPCUtil() {
    }

    /**
     * The name a skeleton is registered and called by: its class name and the port it listens on,
     * for example "com.fr.file.CacheManager@18890".
     */
    public static String encodeClassName(Class clz, int port) {
        return clz.getName() + PORT_SEPARATOR + port;
    }

    /**
     * The class name within an encoded name.
     */
    public static String decodeClassName(String encodeClassName) {
        // lastIndexOf, so only the trailing port is cut: "a@b@18890" gives "a@b", and a name
        // without "@" comes back whole.
        int index = encodeClassName.lastIndexOf(PORT_SEPARATOR);
        return index < 0 ? encodeClassName : encodeClassName.substring(0, index);
    }

    public static boolean equalsTool(Object o1, Object o2) {
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }
}
