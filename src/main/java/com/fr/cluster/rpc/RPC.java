package com.fr.cluster.rpc;

import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextListener;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Using for create a skeleton, invaded skeleton object. RPC constituting  the RPC transport and inject skeleton intermediate agent layer of packaging
 *
 */
public class RPC {
    private static Map<Integer, SocketServer> socketServers;
    private static RPCSkeletonsService rpcSkeletonsService;
    private static RPCClient RPCClient;

    /**
     * Written in place of null, because the streams here carry a value for every call. Result
     * stores it for a null return and recoverResultValue maps it back to null.
     */
    public static final String NULLOBJECT = "object_null";//the substitute of null in decode process
    
    static{
        // The service and the server map are created on class load. The listener creates them
        // again after release when the servlet restarts.
        initServer();
        ServletContext.addServletContextListener(new ServletContextListener() {
			
			@Override
			public void onServletStart() {
				initServer();
				
			}
			
			@Override
			public void onServletStop() {
				release();
				
			}
		});
    }
    
    private static void initServer(){
    	// Only socketServers is checked. release nulls both fields together, so this recreates
    	// both.
    	if(socketServers == null){
    		rpcSkeletonsService = new RPCSkeletonsService();
            socketServers = new HashMap<Integer, SocketServer>();
    	}
    }
    
    public static void registerSkeleton(Object skeleton, int port) {
        // Skeletons are keyed by class name encoded together with the port, so the same class can
        // be registered on several ports.
        rpcSkeletonsService.register(RPCUtil.encodeClassName(skeleton.getClass(), port), skeleton);
        // One SocketServer per port. Later skeletons on an existing port are served by it, since
        // all servers share the same service.
        if(!socketServers.containsKey(port)) {
        	 SocketServer server = new SocketServer();
             server.setPort(port);
             server.setBirpcService(rpcSkeletonsService);
             server.start();
             socketServers.put(port, server);
        }
    }

    public static void registerSkeleton(Object skeleton) {
    	registerSkeleton(skeleton, SocketServer.DEFAULT_PORT);
    }

    public static Object getProxy(Class clz, String address) {
    	return getProxy(clz, address, SocketServer.DEFAULT_PORT);
    }
    
    public static Object getProxy(Class clz, String address, int port) {
    	return getProxy(clz, address, port, new HashMap<String, Object>());
    }
    
    /**
     * Generate a agent
     *
     * @param clz              类
     * @param address          The RPC service IP address
     * @param ignoredMethod    The method that don't processed
     * @return Agent
     */
    public static Object getProxy(Class clz, String address, int port, Map<String, Object> ignoredMethod) {
        // Only interfaces that clz declares directly are proxied. If clz is itself an interface,
        // the proxy gets its superinterfaces but not clz.
        return getProxy(clz, clz.getInterfaces(), address, port, ignoredMethod, false);
    }

    public static Object getProxy(Class clz, Class[] clsTypes, String address, int port) {
        return getProxy(clz, clsTypes, address, port, new HashMap<String, Object>(), false);
    }

    /**
     * Generate a agent
     *
     * @param clz      类
     * @param address  The RPC service IP address
     * @param cachable if can be cached
     * @return RPC 代理
     */
    public static Object getProxy(Class clz, String address, int port, Boolean cachable) {
        return getProxy(clz, clz.getInterfaces(), address, port, new HashMap<String, Object>(), cachable);
    }

    /**
     * Generate agent
     *
     * @param clz           the
     * @param clzTypes      The inject class
     * @param address       The RPC service address IP
     * @param ignoredMethod The no need to access the server method
     * @param cachable      If can be cached
     * @return RPC agent
     */
    public static Object getProxy(Class clz, Class[] clzTypes, String address, int port, Map<String, Object> ignoredMethod, boolean cachable) {
       // The client key is encoded the same way as in registerSkeleton, so that the server lookup
       // matches. Each proxy gets its own client and handler.
       return  Proxy.newProxyInstance(clz.getClassLoader(),
                clzTypes,
                new RPCProxyHandler(new RPCClient(RPCUtil.encodeClassName(clz, port), address, port), ignoredMethod, cachable));
    }


    /**
     * Release the resource of the server
     */
    public static void release() {
    	// After this, both fields are null, and registerSkeleton needs initServer to have run
    	// again.
    	if(socketServers != null) {
        	for(SocketServer server : socketServers.values()){
        		server.stop();
        	}
        }
    	
    	rpcSkeletonsService = null;
        socketServers = null;
    }
}
