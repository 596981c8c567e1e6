package com.fr.cluster.rpc;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads what a peer sends in a remote call, refusing any class outside the packages that calls
 * carry: this program's own and the JDK's values, collections, colours and exceptions.
 */
class RPCObjectInputStream extends ObjectInputStream {
    private static final String[] ALLOWED_PACKAGES = {
            "com.fr.", "java.lang.", "java.util.", "java.math.", "java.io.", "java.sql.", "java.text.", "java.awt."
    };

    RPCObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        // element class of an array; a name with no package is a primitive type
        String name = desc.getName().replaceFirst("^\\[+L?", "");
        if (name.indexOf('.') >= 0 && !isAllowed(name)) {
            throw new InvalidClassException(desc.getName(), "not allowed in a remote call");
        }
        return super.resolveClass(desc);
    }

    private static boolean isAllowed(String name) {
        for (String allowed : ALLOWED_PACKAGES) {
            if (name.startsWith(allowed)) {
                return true;
            }
        }
        return false;
    }
}
