/*
 * Creates a plugin instance from its class and wraps it in successive dynamic proxies. Each
 * addProxy call wraps the current outermost object: the plain instance on the first call, then the
 * previous proxy. Handlers therefore stack, with the latest one outermost. Each proxy implements
 * the instance's interfaces, the given compare classes and PluginProxy. getProxyObj returns the
 * outermost layer, or the plain instance when no proxy was added.
 */
package com.fr.plugin.proxy;

import com.fr.base.ClassUtils;
import com.fr.general.FRLogger;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.plugin.closeable.Closeable;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;

public class PluginInstanceProxyFactory {

    private Object oriObj;
    private ClassLoader loader;

    private  Set<Class<?>> oriInterfaces = new HashSet<Class<?>>();

    private Object proxyObj;

    private PluginSimplify pluginSimplify;

    public PluginInstanceProxyFactory(Class<?> instanceClass, PluginSimplify pluginSimplify) throws IllegalAccessException, InstantiationException {
        this.oriObj = instanceClass.newInstance();
        this.loader = instanceClass.getClassLoader();
        this.oriInterfaces.addAll(ClassUtils.getInterfaces(instanceClass));
        this.pluginSimplify = pluginSimplify;

    }

    /**
     * Only the key "isClosed" adds a layer. Any other key, or a failure to create the handler
     * (which is logged), leaves the object unchanged and still returns this for chaining.
     */
    public PluginInstanceProxyFactory addProxy(String key){
        if ("isClosed".equals(key)){
            try {
                return addProxy(Closeable.class, new CloseableInvocationHandler());
            } catch (NoSuchMethodException e) {
                FRLogger.getLogger().error(e.getMessage());
            }

        }

        return this;
    }

    public PluginInstanceProxyFactory addProxy(Class<?> compareClass, PluginInvocationHandler handler) {
        Set<Class<?>> compareClasses = new HashSet<Class<?>>();
        compareClasses.add(compareClass);
        return addProxy(compareClasses, handler);

    }

    public PluginInstanceProxyFactory addProxy(Set<Class<?>> compareClasses, PluginInvocationHandler handler) {
        return addProxy(compareClasses, handler, loader);
    }

    public PluginInstanceProxyFactory addProxy(Set<Class<?>> compareClasses, PluginInvocationHandler handler, ClassLoader loader) {
        // Passing the previous proxy as the target is what chains the layers. getOriObject on an
        // outer proxy therefore returns the inner proxy, not the plain instance.
        handler.setOri(proxyObj == null ? oriObj : proxyObj);
        handler.setPluginSimplify(pluginSimplify);
        // A copy keeps compare classes from piling up in oriInterfaces across calls. Because it is
        // a set, a class the instance already implements, such as Closeable, appears only once.
        Set<Class<?>> proxyInterfaces = new HashSet<Class<?>>(oriInterfaces);
        proxyInterfaces.addAll(compareClasses);
        proxyInterfaces.add(PluginProxy.class);
        // The shorter overloads pass the instance's own class loader. Only the three-argument form
        // lets a caller choose a different loader.
        proxyObj = Proxy.newProxyInstance(loader, proxyInterfaces.toArray(new Class<?>[proxyInterfaces.size()]), handler);
        return this;
    }

    public Object getProxyObj() {
        return proxyObj == null ? oriObj : proxyObj;
    }


}
