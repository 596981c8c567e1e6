/*
 * Handles one incoming RPC request on the server. dealWith looks up the skeleton registered under
 * the encoded class name and restores each received Parameter. It then passes the decoded class
 * name, the method name and the parameters to the skeleton's invoke, and checks that the return
 * value's class is serializable. Finally it writes a Result holding the return value and the same
 * parameters back to the stream. An exception thrown inside the invoked method is sent back as the
 * return value, where the client's Result rethrows it. Registrations live in a ConcurrentHashMap
 * keyed by encoded class name, and registering the same name again replaces the earlier skeleton.
 */
package com.fr.cluster.rpc;

import com.fr.general.FRLogger;

import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * service resolution class
 *
 */
class RPCSkeletonsService {

    BIRPCStunManager birpcStunManager = new BIRPCStunManager();

    public void dealWith(String encodeClassName, String methodName, ObjectOutputStream oos, Serializable[] serializables) throws Exception {
        RPCSkeleton object = birpcStunManager.getObj(encodeClassName);
        // An unknown encoded name becomes an exception for the caller of dealWith, and nothing is
        // written to the stream.
        if (object == null) {
            throw new Exception("Class:" + encodeClassName + " didn't is remote obj");
        }
        String className = RPCUtil.decodeClassName(encodeClassName);

        // The parameters are recovered before invocation. The same array is later placed in the
        // Result, so the client can copy argument changes back.
        Parameter[] objects = checkParameterType(serializables);

        Object returnObj = null;
        //invoke the method
        try {
            returnObj = object.invoke(className, methodName, objects);
            // A null return skips the check; Result later stores it as the null placeholder.
            if(returnObj != null)
            isSerializable(returnObj.getClass());
        } catch (NotSerializableException e){
            throw e;
        } catch (InvocationTargetException e) {
            try {
                isSerializable(e.getTargetException().getClass());
                returnObj = e.getTargetException();
            }  catch (NotSerializableException e1){
                throw e1;
            }
        }
        writeObject(generateResult(returnObj, objects), oos);
    }

    /**
     * check the returnobject serializable or not
     * @param clazz return value class
     */
    private static boolean isSerializable(Class clazz) throws NotSerializableException {
        //only com.fr classes are checked
        if (RPCUtil.equalsTool(clazz, Object.class) || !clazz.getName().contains("com.fr")){
            // Object itself and any class whose full name does not contain com.fr pass without
            // inspection.
            return true;
        }
        // When the class lists Serializable among its direct interfaces, the answer depends on its
        // superclass. For example, for com.fr class A implements Serializable extends com.fr class
        // B, the result is isSerializable(B), and so on up the chain.
        Class[] ss = clazz.getInterfaces();
        for (Class s : ss) {
            if (RPCUtil.equalsTool(s, Serializable.class)) {
                return isSerializable(clazz.getSuperclass());
            }
        }
        // Otherwise the class passes if it inherits Serializable or a superclass other than Object
        // passes. Failing both, it throws, so this method never returns false.
        if (Serializable.class.isAssignableFrom(clazz)
                || (!RPCUtil.equalsTool(clazz.getSuperclass(), Object.class) && isSerializable(clazz.getSuperclass()))){
            return true;
        }else {
            throw new NotSerializableException("Class:" + clazz.getName() + "need to be serializable");
        }
    }

    protected Result generateResult(Object rs, Parameter[] objects){
        return ResultFactory.generateResult(rs, objects);
    }


    /**
     * Each element is cast to Parameter and recovered in place. If any cast or recover fails, the
     * error is logged and the remaining slots stay null.
     */
    private Parameter[] checkParameterType(Serializable[] objects) {
        Parameter[] parameters = new Parameter[objects.length];
        try {
            for (int i = 0; i < objects.length; i++) {
                ((Parameter) objects[i]).recover();
                parameters[i] = (Parameter)objects[i];
            }
        } catch (Exception e) {
            FRLogger.getLogger().error(e.getMessage());
        }
        return parameters;
    }

    public void register(String clz, Object object) {
        birpcStunManager.register(clz, object);
    }


    public static void writeObject(Serializable o, ObjectOutputStream oos){
        // A null value is sent as the placeholder string, and a null stream makes the call do
        // nothing.
        if(o == null) {
            o = RPC.NULLOBJECT;
        }
        if(oos == null) {
            return;
        }
        try {
			// Write errors are logged, not rethrown, so dealWith still ends normally.
			oos.writeObject(o);
			oos.flush();
		} catch (IOException e) {
			FRLogger.getLogger().error(e.getMessage());
		}
    }

    private class BIRPCStunManager {


        /**
         * ConcurrentHashMap lets registration and lookup run on different threads without extra
         * locking.
         */
        private Map<String, RPCSkeleton> container = new ConcurrentHashMap<String, RPCSkeleton>();

        /**
         * @param className  class full name
         * @param classStuns class
         */
        public void register(String className, Object classStuns) {
            // Each registered object is wrapped in a new RPCSkeleton.
            RPCSkeleton object = new RPCSkeleton(classStuns);
            container.put(className, object);
        }

        /**
         * Entity class is available
         *
         * @param className class full name
         * @return if exists in the container
         */
        public boolean exists(String className) {
            return container.containsKey(className);
        }

        /**
         * @param className  class full name
         */
        public RPCSkeleton getObj(String className) {
            return container.get(className);
        }

    }

}
