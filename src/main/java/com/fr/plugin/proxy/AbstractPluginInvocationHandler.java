/*
 * Forwards calls made on a plugin proxy to the wrapped object, and treats binary incompatibility
 * in the plugin as a plugin failure. Subclasses implement invoke(proxy, method, args) and hand any
 * call they do not handle to defaultInvoke. setOri and setPluginSimplify must be called before the
 * first forwarded call, because defaultInvoke reads both oriObj and simplify. equals is rewritten
 * so that two proxies compare by their targets, and getOriObject returns the target without
 * reflection.
 */
package com.fr.plugin.proxy;

import com.fr.general.FRLogger;
import com.fr.general.Inter;
import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;
import com.fr.stable.plugin.PluginSimplify;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AbstractPluginInvocationHandler implements PluginInvocationHandler {

    protected PluginSimplify simplify;

    protected Object oriObj;

    /**
     * Both methods are looked up once per handler. Field initializers that throw
     * NoSuchMethodException force every constructor, including the empty one below, to declare it.
     */
    private Method equalsMethod = Object.class.getMethod("equals", Object.class);
    private Method getOriObjectMethod = PluginProxy.class.getMethod("getOriObject");

    protected AbstractPluginInvocationHandler() throws NoSuchMethodException {
    }

    public void setOri(Object ori) {
        this.oriObj = ori;
    }

    public void setPluginSimplify(PluginSimplify simplify) {
        this.simplify = simplify;
    }


    protected Object defaultInvoke(Method method, Object[] args) throws Throwable {
        try {
            return invoke(method, args);
        } catch (InvocationTargetException ite) {
            // Method.invoke wraps whatever the target threw, so the real exception is unwrapped
            // here before deciding what to do.
            Throwable cause = ite.getTargetException();
            // A NoSuchMethodError means the plugin calls a method the running system lacks. A
            // missing cause is treated the same way.
            if (isIncompatible(cause)) {
                String errorMsg = Inter.getLocText("FR-Base-Plugin_Error_Message", simplify.getPluginName());
                FRLogger.getLogger().error(errorMsg);
                // The plugin is deactivated and marked BELOW_SYSTEM in the loader, and the
                // localized message is then thrown as an unchecked exception. Every other target
                // exception is rethrown unchanged.
                PluginLoader.getLoader().findPlugin(simplify.getPluginID()).setActive(false);
                PluginLoader.getLoader().findPlugin(simplify.getPluginID()).setState(Plugin.State.BELOW_SYSTEM);
                throw new RuntimeException(errorMsg, cause);
            }
            throw cause;
        }
    }

    private Object invoke(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        if (method.equals(equalsMethod)) {
            return invokeEquals(args);
        } else if (method.equals(getOriObjectMethod)){
            return oriObj;
        } else {
            // IllegalAccessException is not caught in defaultInvoke, so it reaches the caller as
            // is.
            return method.invoke(oriObj, args);
        }
    }

    /**
     * Returns false unless there is exactly one argument. A PluginProxy argument is unwrapped
     * first, so proxy.equals(otherProxy) compares the two wrapped objects.
     */
    private Object invokeEquals(Object[] args) {
        if (args == null || args.length != 1) {
            return false;
        }
        Object obj = args[0];
        if (obj instanceof PluginProxy) {
            obj = ((PluginProxy) obj).getOriObject();
        }
        return oriObj.equals(obj);
    }

    private boolean isIncompatible(Throwable cause) {
        return cause == null || cause instanceof NoSuchMethodError;
    }
}
