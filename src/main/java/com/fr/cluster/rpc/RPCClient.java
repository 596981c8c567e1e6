/*
 * Turns a local method call into one outgoing socket request. perceive builds a SocketClient from
 * the stored class name, the method name, the host and the port. It wraps each argument as a
 * Parameter chosen by its declared parameter type, adds the parameters to the client and writes it
 * out at once. The caller keeps the returned SocketClient and later passes it to readResult to get
 * the reply. An unset host or port takes its default the first time it is read.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

/**
 * translation socket communication
 *
 */
class RPCClient implements Serializable{
    /**
     * Sent as the target class name with every request this client makes; it is set once in the
     * constructor.
     */
    private String className;
    private String masterIP = null;
    /**
     * -1 means unset; getPort then substitutes SocketServer.DEFAULT_PORT and stores it.
     */
    private int port = -1;
    
    public RPCClient(String className, String ip, int port) {
        setMasterIP(ip);
        setPort(port);
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getMasterIP() {
        // A null address, for example from a null constructor argument, becomes the loopback
        // address on first read and is kept from then on.
        if(masterIP == null) {
            masterIP = "127.0.0.1";
        }
        return masterIP;
    }

    public void setMasterIP(String masterIP) {
        this.masterIP = masterIP;
    }

    public int getPort() {
        if(port == -1) {
            port = SocketServer.DEFAULT_PORT;
        }
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

	/**
	 * Perception occurring process of creating socket 
	 */
    public SocketClient perceive(Method method, Object[] objects) throws ParamSerializableException {
        // Built through the getters, so an unset host or port has already taken its default here.
        SocketClient socketClient = new SocketClient(className, method.getName(), getMasterIP(), getPort());
        Parameter[] params = null;
    	Type[] types = method.getParameterTypes();
        // Null arguments mean a no-argument call: params stays null and invoke adds nothing.
        if (objects != null) {
        	params = preprocess(types, objects);
        }
        invoke(socketClient, params);
        return socketClient;
    }

    private Parameter[] preprocess(Type[] types, Object[] objects) throws ParamSerializableException{
        Parameter[] params = new Parameter[objects.length];
        for (int i = 0; i < objects.length; i++) {
        	// Each argument is wrapped by the declared type at the same position. For example, for
        	// m(String, int) called with ("a", 1), "a" is paired with String and 1 with int.
        	params[i] = ParameterFactory.generateParameter(types[i], objects[i]);
        }
        return params;
    }

    /**
     * Perceived the occurrence of no arguments process
     */
    public SocketClient perceive(Method method) throws ParamSerializableException {
        return perceive(method, null);
    }
    
    private void invoke(SocketClient socketClient, Serializable[] params) {
        //invoke the method
        if (params != null) {
            for (int i = 0; i < params.length; i++) {
                socketClient.addParam(params[i]);
            }
        }
        //RPCClient writeObj
        send(socketClient);
    }

    private void send(SocketClient socketClient) {
        try {
            // Any write failure is logged and rethrown unchecked, so the proxy caller receives a
            // RuntimeException wrapping the cause.
            socketClient.writeObject();
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Read the result of access responding
     *
     * @return RPC return
     */
    public Object readResult(SocketClient socketClient) {
        // Returns whatever reply the SocketClient holds; the proxy handler casts it to Result.
        return socketClient.getReturnObject();
    }

}
