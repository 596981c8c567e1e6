/*
 * Serves every call made on an RPC proxy. A method named in the ignored map returns its mapped
 * value without touching the network. Otherwise the local cache layer is tried first when caching
 * was enabled, and the call goes through RPCClient only if the cache is unavailable or has no
 * skeleton. After a reply, argument state from the Result is copied back into the caller's
 * objects. The cache layer is then told about the call so it can invalidate entries, and finally
 * the return value is restored or thrown.
 */
package com.fr.cluster.rpc;

import com.fr.cluster.rpc.exception.ParamSerializableException;
import com.fr.cluster.rpc.exception.SkeletonIsNullException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

/**
 * dynamic agent class
 *
 */
class RPCProxyHandler implements InvocationHandler, Serializable{
    private RPCClient RPCClient;
    private Map<String, Object> ignoredMethod;

    private SkeletonLocalization skeletonLocalization;

    public RPCProxyHandler(RPCClient RPCClient, Map<String, Object> ignored, Boolean isLocal) {
        // An isLocal of true passes an empty list, which switches the cache layer on; false passes
        // null and leaves it off.
        this(RPCClient, ignored, isLocal?new ArrayList<String>():null);

    }

    private RPCProxyHandler(RPCClient RPCClient, Map<String, Object> io, ArrayList<String> localMap){
        this.RPCClient = RPCClient;
        this.ignoredMethod = io;
        //如果需要有本地部署
        if (localMap != null){
            // Each caching handler creates its own DeltaSkeletonLocalization, which starts a
            // daemon sender thread. The handler then registers it in the shared CacheContainer
            // under the encoded class name.
            skeletonLocalization = new DeltaSkeletonLocalization(RPCClient, localMap);
            CacheContainer.getInstance().register(RPCClient.getClassName(), skeletonLocalization);
        }else {
            this.skeletonLocalization = null;
        }
    }


    @Override
    public Object invoke(Object o, Method method, Object[] objects) throws Throwable {
        // Matching uses the method name only, so every overload with that name returns the same
        // stored value, which may be null.
        if (ignoredMethod.containsKey(method.getName())) {
           return ignoredMethod.get(method.getName());
        }
        try {
            if (isLocalizeAvailable(method, objects)){
                return skeletonLocalization.fetch(method, objects);
            }
        }catch (SkeletonIsNullException e){
            // A missing skeleton in the cache layer is only logged, and the call falls through to
            // the remote path instead of failing.
            FRLogger.getLogger().info("remote object localization is vacancy,so need to provoke the remote object");
        }
        SocketClient socketClient = null;
        try {
            if (objects == null) {
                socketClient = RPCClient.perceive(method);
            } else {
                socketClient = RPCClient.perceive(method, objects);
            }
        } catch (ParamSerializableException e) {
            FRLogger.getLogger().error(e.getMessage());
            throw e;
        }

        if (socketClient == null) {
            return null;
        }

        //check if method.getReturnType is void
        if (!RPCUtil.equalsTool(method.getReturnType(), void.class)) {
            Object x = null;
            Result ret = (Result) RPCClient.readResult(socketClient);
            if (ret != null) {
                // Argument state is copied back and the cache notified before the return value is
                // restored. Even when getReturnValue rethrows a Throwable sent by the server, the
                // arguments are already updated.
                ret.assignmentReturnParameter(objects);
                subsequentProcess(method, objects);
                return ret.getReturnValue(method);
            }else {
                subsequentProcess(method, objects);
                throw new Exception("the rpc result wrong");
            }
        }else {
            // For void methods a missing reply is tolerated, and the cache layer is then not
            // notified.
            Result ret = (Result) RPCClient.readResult(socketClient);
            if (ret != null) {
                ret.assignmentReturnParameter(objects);
                subsequentProcess(method, objects);
            }
            return null;
        }
    }

    private void subsequentProcess(Method method, Object[] objects){
        if (skeletonLocalization != null){
            skeletonLocalization.subsequentProcess(method, objects);
        }
    }

    private boolean isLocalizeAvailable(Method method, Object[] objects) throws Throwable{
        // Short-circuits on a null cache layer, so handlers built without caching never consult
        // it.
        return skeletonLocalization!=null&&skeletonLocalization.isAvailable(method, objects);
    }
}
