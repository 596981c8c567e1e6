package com.fr.cluster.rpc;

import com.fr.cluster.rpc.annotation.CachedMethod;
import com.fr.cluster.rpc.annotation.InvalidAllCaches;
import com.fr.cluster.rpc.annotation.InvalidCache;
import com.fr.cluster.rpc.annotation.SynchronizedMethod;
import com.fr.cluster.rpc.cache.Accelerator;
import com.fr.cluster.rpc.cache.SkeletonPipe;
import com.fr.cluster.rpc.exception.CacheUnavailableException;
import com.fr.cluster.rpc.exception.SkeletonIsNullException;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * @class com.fr.cluster.rpc.SkeletonLocalization
 * @description remote object local cache
 *
 */
class SkeletonLocalization extends Accelerator<Serializable, Object> {

    /**
     * Stays null when the class named by the client cannot be loaded; supportLocalization then
     * throws on first use.
     */
    private Class skeletonClass;
    private RPCClient RPCClient;
    private ArrayList<String> whiteList;
    /**
     * Every call shares this one cache key, because fetchIdentifier ignores its arguments unless a
     * subclass overrides it.
     */
    private static Long ID = -999l;

    public Class getSkeletonClass() {
        return this.skeletonClass;
    }

    public RPCClient getRPCClient() {
        return RPCClient;
    }

    /**
     * Collects the names of public methods, inherited ones included, that carry any of the four
     * cache annotations. Names only, so every overload of a listed name counts as allowed.
     */
    private ArrayList<String> getCachedAnnotationMethods() {
        Method[] methods;
        ArrayList<String> collectedMethods = new ArrayList<String>();
        try {
            methods = getSkeletonClass().getMethods();
            for (Method method : methods) {
                boolean isAnnotated = method.isAnnotationPresent(CachedMethod.class)
                        || method.isAnnotationPresent(SynchronizedMethod.class)
                        || method.isAnnotationPresent(InvalidCache.class)
                        || method.isAnnotationPresent(InvalidAllCaches.class);
                if (isAnnotated) {
                    collectedMethods.add(method.getName());
                }
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        return collectedMethods;
    }

    public SkeletonLocalization(RPCClient RPCClient, ArrayList<String> whiteList) {
        // Defaults to a capacity of 2048 entries and cache mode 0.
        this(RPCClient, whiteList, 2048l, 0);
    }

    public SkeletonLocalization(RPCClient RPCClient, ArrayList<String> whiteList, Long cacheCapacity, int cacheMode) {
        super(cacheMode, cacheCapacity);
        this.RPCClient = RPCClient;
        this.whiteList = whiteList;
        try {
            skeletonClass = Class.forName(RPCUtil.decodeClassName(RPCClient.getClassName()));
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        //add methods annotated by @CachedMethod, @SynchronizedMethod, @InvalidCache and @InvalidAllCaches to whiteList automatically
        this.whiteList.addAll(getCachedAnnotationMethods());
    }

    /**
     * determine whether has support localization or not
     *
     * @return true if supported
     */
    public boolean isSupport() {
        return this.supportLocalization();
    }

    /**
     * Loads the skeleton lazily on the first miss. A failed fetch is logged and reported as
     * unavailable rather than thrown.
     */
    public boolean isAvailable(Method method, Object[] args) throws Throwable {
        if (!isAllow(method)) {
            return false;
        }
        Serializable identifier = fetchIdentifier(args);
        if (isSupport()) {
            if (!canRead(identifier)) {
                try {
                    cache(identifier, fetchSkeleton(identifier));
                } catch (Exception e) {
                    FRLogger.getLogger().error(e.getMessage());
                }
                // Checked again instead of returning true, because cache() may not store the
                // entry.
                return canRead(identifier);
            }
            return true;
        }

        return false;
    }

    /**
     * determine method of name in whiteList or not
     *
     * @param method being invoked
     * @return true if in whiteList ,otherwise false
     */
    private boolean isAllow(Method method) {
        return whiteList.contains(method.getName());
    }

    public void subsequentProcess(Method method, Object[] args) {
    }

    /**
     * Returns null for methods not on the white list, and null again when the reflective call
     * itself fails, so callers cannot tell those cases from a real null result. An exception
     * thrown by the invoked method is passed on.
     */
    public Object fetch(Method method, Object[] args) throws CacheUnavailableException, SkeletonIsNullException {
        if (!isAllow(method)) {
            return null;
        }
        Serializable identifier = fetchIdentifier(args);
        Object local = read(identifier);
        if (local == null) {
            throw new SkeletonIsNullException(
                    "remote object localization is vacancy,"
                            + "so need to provoke the remote object");
        }
        Object result = null;
        try {
            // Needed when the method is declared by a non-public type; the call runs against the
            // local copy, not the remote one.
            method.setAccessible(true);
            result = method.invoke(local, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }

        return result;
    }

    /**
     * fetch the cache identifier by invoke method arguments
     *
     * @param args invoke method arguments
     * @return cache identifier
     */
    protected Serializable fetchIdentifier(Object[] args) {
        return ID;
    }

    /**
     * fetch the remote object when localization vacancy
     *
     * @return the remote object
     */
    protected Object fetchSkeleton(Serializable identifier) throws Throwable {
        // Asks the remote side for its whole object through the SkeletonPipe contract, keyed by
        // the same identifier used for the cache.
        Method fetchSkeleton = SkeletonPipe.class.getMethod("fetchSkeleton", Serializable.class);
        SocketClient socketClient = RPCClient.perceive(fetchSkeleton, new Object[]{identifier});

        return ((Result) RPCClient.readResult(socketClient)).getReturnValue(fetchSkeleton);
    }

    /**
     * determine whether support localization or not by remote object
     *
     * @return supported if true
     */
    private boolean supportLocalization() {
        // Only looks two levels deep: direct interfaces and their direct superinterfaces.
        // SkeletonPipe further up, or on a superclass, is not found.
        Class[] interfaces = skeletonClass.getInterfaces();
        for (int i = 0; i < interfaces.length; i++) {
            if (RPCUtil.equalsTool(interfaces[i], SkeletonPipe.class)) {
                return true;
            } else {
                Class[] implementations = interfaces[i].getInterfaces();
                for (int j = 0; j < implementations.length; j++) {
                    if (RPCUtil.equalsTool(implementations[j], SkeletonPipe.class)) {
                        return true;
                    }

                }
            }
        }

        return false;
    }

    /**
     * Never treats two entries as equal.
     */
    protected boolean isEquals(Serializable identifier, Object contrast) {
        return false;
    }
}
