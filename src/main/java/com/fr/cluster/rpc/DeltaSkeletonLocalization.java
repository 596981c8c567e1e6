package com.fr.cluster.rpc;

import com.fr.cluster.rpc.annotation.InvalidAllCaches;
import com.fr.cluster.rpc.annotation.InvalidCache;
import com.fr.cluster.rpc.annotation.SynchronizedMethod;
import com.fr.cluster.rpc.exception.CacheUnavailableException;
import com.fr.cluster.rpc.exception.SkeletonIsNullException;
import com.fr.general.FRLogger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A locator for proxy.
 * use {@link SynchronizedMethod SynchronizedMethod}to specify the synchronized method in the skeleton and
 * <br />use {@link InvalidCache InvalidCache} to invalid cached data and refresh it on demand.
 * use {@link InvalidAllCaches InvalidAllCaches} to invalid all cached data and refresh it on demand.
 */
class DeltaSkeletonLocalization extends SkeletonLocalization {

    /**
     * Bounded to 20 * 1024 = 20480 pending messages; once full, sendMessage blocks the calling
     * thread in put until the sender thread takes one.
     */
    private BlockingQueue<Message> synchronizedQueue = new LinkedBlockingQueue<Message>(20 * 1024);
    private ArrayList<String> synchronizedMethodList;
    private ArrayList<String> invalidCacheMethodList;
    private ArrayList<String> invalidAllCachesMethodList;


    /**
     * Constructor
     *
     * @param rpcClient       The socket agent
     * @param serializableSet The serializable method set
     */
    public DeltaSkeletonLocalization(RPCClient rpcClient, ArrayList<String> serializableSet) {
        // Defaults are a cache length of 2 * 1024 = 2048 and an expire time of 0, passed straight
        // to the superclass.
        this(rpcClient, serializableSet, 2 * 1024L, 0);
    }

    /**
     * Constructor
     *
     * @param rpcClient       The socket agent
     * @param serializableSet The serializable method set
     * @param cacheLen        Max length
     * @param expiredTime     Expire time
     */
    public DeltaSkeletonLocalization(RPCClient rpcClient, ArrayList<String> serializableSet, Long cacheLen, int expiredTime) {
        super(rpcClient, serializableSet, cacheLen, expiredTime);
        // Each instance starts its own sender thread. It is a daemon, so it does not keep the JVM
        // alive on shutdown.
        Thread sender = new Thread(new MessageSender());
        sender.setDaemon(true);
        sender.start();
        // Only method names are stored, so every overload of a name counts as annotated if any
        // overload carries the annotation.
        synchronizedMethodList = getSynchronizedAnnotationMethods();
        invalidCacheMethodList = getInvalidCacheAnnotationMethods();
        invalidAllCachesMethodList = getInvalidAllCachesAnnotationMethods();
    }

    private ArrayList<String> getSynchronizedAnnotationMethods() {
        return getAnnotationMethods(getSkeletonClass(), SynchronizedMethod.class);
    }

    private ArrayList<String> getInvalidCacheAnnotationMethods() {
        return getAnnotationMethods(getSkeletonClass(), InvalidCache.class);
    }

    private ArrayList<String> getInvalidAllCachesAnnotationMethods() {
        return getAnnotationMethods(getSkeletonClass(), InvalidAllCaches.class);
    }

    /**
     * Get the annotated by the specified annotation  method list
     *
     * @param clz   The class
     * @param annotationType The annotation type
     * @return The method list
     */
    protected ArrayList<String> getAnnotationMethods(Class clz, Class annotationType) {
        ArrayList<String> methodList = new ArrayList<String>();
        try {
            // getMethods returns only public methods, inherited ones included, so non-public
            // annotated methods are never listed.
            Method[] methods = clz.getMethods();
            for (Method method : methods) {
                if (method.isAnnotationPresent(annotationType)) {
                    methodList.add(method.getName());
                }
            }
        } catch (Exception e) {
            // On failure the names gathered so far are returned and the error is only logged.
            FRLogger.getLogger().error(e.getMessage());
        }
        return methodList;
    }

    private void sendMessage(Method method, Object[] args) {
        try {
            // put blocks while the queue is full. If interrupted, the message is logged and
            // dropped.
            synchronizedQueue.put(new Message(method, args));
        } catch (Exception e) {
            FRLogger.getLogger().info(e.getMessage());
        }
    }

    private boolean isSynchronizedMethod(Method method) {
        return synchronizedMethodList.contains(method.getName());
    }

    private boolean isInvalidCacheMethod(Method method) {
        return invalidCacheMethodList.contains(method.getName());
    }

    private boolean isInvalidAllCachesMethod(Method method) {
        return invalidAllCachesMethodList.contains(method.getName());
    }


    @Override
    public boolean isAvailable(Method method, Object[] args) throws Throwable {
        // Methods that invalidate a cache are never answered locally, so they always reach the
        // remote side.
        return super.isAvailable(method, args) && !isInvalidAllCachesMethod(method) && !isInvalidCacheMethod(method);
    }


    @Override
    public void subsequentProcess(Method method, Object[] args) {
        // Called after the remote call has returned, so the refresh sees the state the server has
        // just changed.
        checkInvalidCache(method);
    }

    /**
     * get a return of a locator
     *
     * @param method  The called method
     * @param objects The parameters of the method
     * @return {@link Object} 返回值
     */
    @Override
    public Object fetch(Method method, Object[] objects) throws CacheUnavailableException, SkeletonIsNullException {
        // Synchronized methods are queued for asynchronous forwarding to the remote side, and are
        // still answered locally below.
        if (isSynchronizedMethod(method)) {
            sendMessage(method, objects);
        }
        try {
            return super.fetch(method, objects);
        } catch (SkeletonIsNullException e) {
            throw e;
        }
    }


    private void checkInvalidCache(Method method){
        if (isInvalidCacheMethod(method)) {
            refreshCache();
        }
        // Both checks run. A method carrying both annotations refreshes this cache and then
        // invalidates all caches.
        if (isInvalidAllCachesMethod(method)){
            CacheContainer.getInstance().invalid();
        }
    }


    private class MessageSender implements Runnable {

        public void run() {
            // The loop ends only on interruption. Re-setting the interrupt flag in the catch makes
            // this condition stop the loop.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    Message m = synchronizedQueue.take();
                    Object[] objects = m.getArgs();
                    FRLogger.getLogger().info("SendMessage:" + m.getMethod());
                    if (objects == null) {
                        getRPCClient().perceive(m.getMethod());
                    } else {
                        getRPCClient().perceive(m.getMethod(), objects);
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Other failures are logged and the loop continues, so one failed send does
                    // not stop later messages.
                    FRLogger.getLogger().info(e.getMessage());
                }
            }
        }
    }

    private class Message {
        private Method method;
        private Object[] args;

        public Message(Method method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        public Method getMethod() {
            return method;
        }

        public Object[] getArgs() {
            return args;
        }
    }
}
