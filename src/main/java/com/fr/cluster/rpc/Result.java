/*
 * Carries the outcome of one remote call across the socket: the return value plus the call's
 * parameters after invocation. On the server, the constructor drains an Iterator return value into
 * an ArrayList, turns null into the placeholder string and reinitialises each parameter. On the
 * client, assignmentReturnParameter copies getter values from each returned parameter into the
 * caller's original argument through matching setters. getReturnValue then maps the placeholder
 * back to null, rethrows a returned Throwable and turns the list back into an Iterator for
 * Iterator-returning methods. Two flags record whether these conversions happened, and both take
 * part in equals and hashCode.
 */
package com.fr.cluster.rpc;

import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Model word for socket retrieve data or write by
 *
 */
class Result implements Serializable {
    /**
     * Fixed so both ends agree on the serialized form; changing it breaks exchange between peers
     * holding different values.
     */
    private static final long serialVersionUID = 101L;
    /**
     * return value
     */
    protected Serializable returnValue;
    /**
     * The parameter set.
     */
    private Parameter[] parameterValues;

    /**
     * Set on the client when recoverResultValue maps the placeholder back to null or a list back
     * to an Iterator.
     */
    private boolean isReturnValueRecovered = false;
    /**
     * Set on the server when the constructor drained an Iterator into a list. It is not transient,
     * so it travels with the object.
     */
    private boolean isReturnValueSerializabled = false;

    public boolean isReturnValueRecovered() {
        return isReturnValueRecovered;
    }

    public void returnValueRecovered(){
        this.isReturnValueRecovered = true;
    }

    public boolean isReturnValueSerializabled(){
        return isReturnValueSerializabled;
    }

    public void returnValueSerializabled(){
        this.isReturnValueSerializabled = true;
    }

    /**
     * Constructor
     *
     * @param returnValue  The returning value
     * @param parameters Parameter return explanation
     */
    public Result(Object returnValue, Parameter[] parameters) {
        if (returnValue != null) {
            // For an Iterator the cast succeeds because checkReturnValueSerializable has already
            // replaced it with an ArrayList. Any other value must already be Serializable, or the
            // cast throws ClassCastException.
            this.returnValue = (Serializable) checkReturnValueSerializable(returnValue);
        }else {
            // A null return is stored as the placeholder string, which recoverResultValue turns
            // back into null.
            this.returnValue = RPC.NULLOBJECT;
        }
        this.parameterValues = transform(parameters);
    }

    private Parameter[] transform(Parameter[] objects) {
        // Works in place on the given array and returns it. Each parameter is reset and
        // reinitialised from its current type and value after the call.
        for (int i = 0; i < objects.length; i++) {
            objects[i].resetInitialed();
            objects[i].initial(objects[i].getType(), objects[i].getValue());
        }
        return objects;
    }

    /**
     * Get the returning value
     *
     * @return Returning value
     */
    public Object getReturnValue(Method method) throws Throwable {
                // Delegates to recoverResultValue, which may throw a Throwable that the server
                // returned in place of a value.
                return recoverResultValue(method, returnValue);
    }

    public void assignmentReturnParameter(Object[] objects) throws Exception {
        // Null arguments, a missing parameter array or a length mismatch all skip the copy-back
        // silently. Otherwise reply slot i is recovered and copied into argument i.
        if (objects != null) {
            if (parameterValues != null) {
                if (parameterValues.length != objects.length) {
                    return;
                }
                for (int i = 0; i < parameterValues.length; i++) {
                    parameterValues[i].recover();
                    assignmentParameter(parameterValues[i].getValue(), objects[i]);
                }
            }
        }
    }

    /**
     * Copies the getter values of the instance returned from the network into the local input parameter instance
     *
     * @param target 网络返回的实例
     * @param source Local input parameter instance
     */
    private void assignmentParameter(Object target, Object source) throws Exception {
        // A null on either side skips the copy. Note that targetClass holds the local argument's
        // class and sourceClass the received value's class; the two class names must be equal.
        if (target == null || source == null) {
            return;
        }
        Class targetClass = source.getClass();
        Class sourceClass = target.getClass();
        if (!RPCUtil.equalsTool(targetClass.getName(), sourceClass.getName())) {//different class
            throw new Exception("the type of returning value is different to the local");
        }
        // Getters and setters are both taken from the local class's public methods, which works on
        // both objects because the class names match.
        Method[] targetMethods = targetClass.getMethods();
        Method sourceMethod;
        for (int i = 0; i < targetMethods.length; i++) {
            // For example, getName is paired with a one-argument setName, and
            // local.setName(received.getName()) is called. Getters without a matching setter, such
            // as getClass, are skipped.
            if (isGetter(targetMethods[i])) {
                sourceMethod = findSetter(getSetterName(targetMethods[i].getName()), targetMethods);
                if (sourceMethod != null) {
                    try {
                        sourceMethod.invoke(source, targetMethods[i].invoke(target));
                    } catch (Exception e) {
                        // A failure in one getter and setter pair is logged, and the remaining
                        // pairs are still copied.
                        FRLogger.getLogger().error(e.getMessage() + targetMethods[i]);
                    }
                }
            }
        }
    }

    private Method findSetter(String fieldSetter, Method[] methods) {
        for (int i = 0; i < methods.length; i++) {
            if (RPCUtil.equalsTool(fieldSetter, methods[i].getName())) {
                // The first one-argument method with that name wins, so with overloaded setters
                // the choice follows getMethods order, which is unspecified.
                if (methods[i].getParameterTypes().length == 1) {
                    return methods[i];
                }
            }
        }
        return null;
    }

    private boolean isGetter(Method method) {
        // Any public no-argument method whose name starts with get counts, including one named
        // just get.
        return method != null && method.getParameterTypes().length == 0 && method.getName().startsWith("get");
    }


    private String getSetterName(String getterName) {
        String fieldName = field(getterName);
        if (fieldName != null) {
            return "set" + fieldName;
        }
        return null;
    }

    private String field(String getterName) {
        // For example, getAge gives Age and so setAge; a name of three characters or fewer gives
        // null.
        return getterName.length() > 3 ? getterName.substring(3) : null;
    }

    /**
     * restore return value
     *
     * @param method The method of call
     * @param rs  Return ret
     * @return The class implements entity returns
     */
    protected Object recoverResultValue(Method method, Serializable rs) throws Throwable {
        // The placeholder stored for a null return maps back to null.
        if (RPCUtil.equalsTool(rs, RPC.NULLOBJECT)) {
            returnValueRecovered();
            return null;
        }
        // An exception thrown by the remote method arrives here as the value and is rethrown to
        // the proxy caller.
        if(rs instanceof Throwable) {
            throw (Throwable)rs;
        }
        // Only methods declared to return Iterator have the list converted back; the cast expects
        // the ArrayList built on the server.
        if(RPCUtil.equalsTool(method.getReturnType(),Iterator.class)){
            returnValueRecovered();
            return convertIterator((ArrayList) rs);
        }
        return rs;
    }

    private Object convertIterator(ArrayList arrayList){
        if (arrayList != null){
            return arrayList.iterator();
        }else {
            // An absent list yields an empty iterator rather than null.
            return new ArrayList<Object>(0).iterator();
        }
    }

    protected Object checkReturnValueSerializable(Object rs){
        // The Iterator is consumed fully here, leaving the original exhausted. For example, an
        // iterator over 1, 2, 3 becomes the list [1, 2, 3].
        if(rs instanceof Iterator){
            rs = extractIterator((Iterator)rs);
            returnValueSerializabled();
        }
        return rs;
    }

    private Serializable extractIterator(Iterator iterator) {
        ArrayList arrayList = new ArrayList();
        while (iterator.hasNext()) {
            arrayList.add(iterator.next());
        }
        return arrayList;
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;

        if (obj instanceof Result) {
            Result ret = (Result) obj;
            if (this.isReturnValueRecovered != ret.isReturnValueRecovered)
                    return false;
            if (this.isReturnValueSerializabled != ret.isReturnValueSerializabled)
                return false;
            if (!ComparatorUtils.equals(this.parameterValues, ret.parameterValues)) {
                return false;
            }
            if (!RPCUtil.equalsTool(this.returnValue, ret.returnValue)) {
                return false;
            }

            return true;
        }

        return false;

    }

    @Override
    public int hashCode() {
        // Calls returnValue.hashCode directly; the constructor fills returnValue with the
        // placeholder when the return is null.
        int result = returnValue.hashCode();
        // Arrays.hashCode combines the parameters element by element.
        result = 31 * result + Arrays.hashCode(parameterValues);
        result = 31 * result + (isReturnValueRecovered ? 1 : 0);
        result = 31 * result + (isReturnValueSerializabled ? 1 : 0);
        return result;
    }
}
