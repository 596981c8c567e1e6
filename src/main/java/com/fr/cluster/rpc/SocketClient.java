package com.fr.cluster.rpc;

import java.io.EOFException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * One remote call: a connection to the SocketServer at host:port that writes the call and reads
 * the answer.
 */
class SocketClient {
    private String className;
    private String methodName;
    private String host;
    private int port;
    private List<Serializable> params = new ArrayList<Serializable>();
    private Object returnObject;

    public SocketClient(String className, String methodName, String host, int port) {
        this.className = className;
        this.methodName = methodName;
        this.host = host;
        this.port = port;
    }

    public void addParam(Serializable param) {
        params.add(param);
    }

    /**
     * Sends the call and waits for its answer; a connection closed without answer leaves the
     * return object null.
     */
    public void writeObject() throws Exception {
        Socket socket = new Socket(host, port);
        try {
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
            oos.writeUTF(className);
            oos.writeUTF(methodName);
            // All parameters go as one Serializable array, which SocketServer.handle reads back
            // with a single readObject.
            oos.writeObject(params.toArray(new Serializable[params.size()]));
            oos.flush();
            // Opened only after the flush: this constructor blocks reading the server's stream
            // header, which the server writes only after it has read the call.
            ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
            returnObject = ois.readObject();
        } catch (EOFException e) {
            returnObject = null;
        } finally {
            socket.close();
        }
    }

    /**
     * The answer of the call: a Result, or null when there was none.
     */
    public Object getReturnObject() {
        return returnObject;
    }
}
