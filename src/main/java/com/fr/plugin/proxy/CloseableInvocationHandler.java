/*
 * Answers Closeable.isClosed from the plugin loader's state, and passes every other call to
 * defaultInvoke.
 */
package com.fr.plugin.proxy;

import com.fr.plugin.Plugin;
import com.fr.plugin.PluginLoader;
import com.fr.stable.plugin.closeable.Closeable;

import java.lang.reflect.Method;

public class CloseableInvocationHandler extends AbstractPluginInvocationHandler {

    private Method isCloseMethod = Closeable.class.getMethod("isClosed");

    public CloseableInvocationHandler() throws NoSuchMethodException {
        super();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.equals(isCloseMethod)) {
                return invokeIsClosed();
            }
        return defaultInvoke(method, args);
    }

    /**
     * True when the loader no longer has the plugin, or has deactivated it, for example after
     * defaultInvoke disabled it.
     */
    protected boolean invokeIsClosed() {
        Plugin plugin = PluginLoader.getLoader().findPlugin(simplify.getPluginID());
        return plugin == null || !plugin.isActive();
    }

}
