package com.fr.cluster.rpc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * One argument of a remote call: its declared type and its value, carried as serialized bytes
 * until recover() rebuilds the value on the other side.
 */
class Parameter implements Serializable {
    private static final long serialVersionUID = 102L;

    private Type type;
    private byte[] bytes;
    private transient Object value;
    private transient boolean initialed = false;

    Parameter(Type type, Object value) {
        initial(type, value);
    }

    /**
     * Takes the type and serializes the value, unless done already since the last resetInitialed.
     *
     * @throws IllegalArgumentException when the value cannot be serialized
     */
    public void initial(Type type, Object value) {
        if (initialed) {
            return;
        }
        this.type = type;
        this.value = value;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(out);
            oos.writeObject(value);
            oos.close();
            this.bytes = out.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
        initialed = true;
    }

    public void resetInitialed() {
        initialed = false;
    }

    /**
     * Rebuilds the value from the bytes, taking only the classes that a remote call may carry.
     */
    public void recover() throws IOException, ClassNotFoundException {
        ObjectInputStream ois = new RPCObjectInputStream(new ByteArrayInputStream(bytes));
        try {
            value = ois.readObject();
        } finally {
            ois.close();
        }
    }

    public Type getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
