/*
 * Shows that a function declared in functions.xml can be called by name from a formula. A proxy
 * Env serves the XML from readResource("functions.xml") and answers every other call with false,
 * zero or null by return type. With the default name space registered, FunctionManager reads one
 * definition, TWICE, backed by the nested Twice class. The calculator then evaluates the
 * lower-case twice(21) to 42.
 */
package com.fr.file;

import com.fr.base.DefaultNameSpace;
import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.script.AbstractFunction;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.script.NameSpace;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static org.junit.Assert.assertEquals;

public class FunctionManagerTest {
    /**
     * Declares one function, TWICE, whose class attribute is Twice's binary name from getName, in
     * the form the XML reader loads.
     */
    private static final String FUNCTIONS_XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<FunctionManager><FunctionDefList><FunctionDef name=\"TWICE\">"
            + "<Description><![CDATA[twice the number]]></Description>"
            + "<Class className=\"" + Twice.class.getName() + "\"/>"
            + "</FunctionDef></FunctionDefList></FunctionManager>";

    public static class Twice extends AbstractFunction {
        /**
         * Doubles the first argument as an int, so 21 gives 42.
         */
        public Object run(Object[] args) {
            return ((Number) args[0]).intValue() * 2;
        }

        public Type getType() {
            return OTHER;
        }

        public String getCN() {
            return "";
        }

        public String getEN() {
            return "";
        }
    }

    @Test
    public void customFunctionOfFunctionsXmlRunsByName() throws Exception {
        // An env whose resources hold only functions.xml.
        FRContext.setCurrentEnv((Env) Proxy.newProxyInstance(Env.class.getClassLoader(), new Class[]{Env.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                        // Only the request for functions.xml gets content, a fresh UTF-8 stream of
                        // the XML on each call.
                        if (method.getName().equals("readResource") && "functions.xml".equals(args[0])) {
                            return new ByteArrayInputStream(FUNCTIONS_XML.getBytes("UTF-8"));
                        }
                        // Other methods get a default: false for boolean, 0 for other primitive
                        // return types and null for objects, so unboxing a primitive result does
                        // not meet a null.
                        return method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType().isPrimitive() ? (Object) 0 : null;
                    }
                }));
        // Formula evaluation below needs the default name space registered under the NameSpace
        // key.
        StableFactory.registerMarkedObject(NameSpace.class.getName(), DefaultNameSpace.getInstance());

        // One definition, TWICE, is read from the XML.
        assertEquals(1, FunctionManager.getProviderInstance().getFunctionDefCount());
        // The lower-case name still finds TWICE, so the lookup ignores case.
        assertEquals(42, Calculator.createCalculator().eval("=twice(21)"));
    }
}
