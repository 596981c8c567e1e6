package com.fr.cluster.rpc;

import java.lang.reflect.Method;

/**
 * A registered remote object: calls its methods by name and argument types.
 */
class RPCSkeleton {
    private Object skeleton;

    public RPCSkeleton(Object skeleton) {
        this.skeleton = skeleton;
    }

    /**
     * @throws java.lang.reflect.InvocationTargetException when the method itself throws
     */
    public Object invoke(String className, String methodName, Parameter[] parameters) throws Exception {
        Class[] types = new Class[parameters.length];
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Each type must be a Class or the cast throws; getMethod matches public methods by
            // exact parameter types, so a subclass type finds nothing.
            types[i] = (Class) parameters[i].getType();
            args[i] = parameters[i].getValue();
        }
        // Resolved with the skeleton's own class loader, without initializing the class.
        Class clz = Class.forName(className, false, skeleton.getClass().getClassLoader());
        Method method = clz.getMethod(methodName, types);
        method.setAccessible(true);
        return method.invoke(skeleton, args);
    }
}
