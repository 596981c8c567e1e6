/*
 * Serves as the default name space for formula evaluation. getVariable maps a few reserved names,
 * compared without case, to constants or paths. Other names are looked up in the variables
 * Calculator saved for the thread, then in the saved session name space. getMethod turns a
 * function name into a Function object: it searches the function manager, plugin function
 * definitions and plugin function groups for a class name, falling back to com.fr.function plus
 * the upper-cased name. Resolved classes are cached by upper-cased name, and each call creates a
 * new instance.
 */
package com.fr.base;

import com.fr.file.FunctionManager;
import com.fr.file.FunctionManagerProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.script.Calculator;
import com.fr.stable.InterpreterError;
import com.fr.stable.LicUtils;
import com.fr.stable.Primitive;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.FunctionDefContainer;
import com.fr.stable.fun.mark.Mutable;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.Function;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.script.NameSpace;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 默认变量域
 */
public final class DefaultNameSpace extends AbstractNameSpace {

	/**单例***/
	private static NameSpace instance = null;


    /**获得Default域的实例对象
	 * @return 实例对象*/
	public static NameSpace getInstance() {
		// Lazily creates the single instance on first use; the constructor is private, so this is
		// the only way to obtain it.
		if(instance == null) {
			instance = new DefaultNameSpace();
		}
		return instance;
	}

	/**私有构造函数
	 */
	private DefaultNameSpace() {
		super();
	}

	/**根据变量名得到变量值
	 * @param key 变量名
	 * @param pe 计算器
	 * @return 变量值
	 */
	public Object getVariable(Object key, CalculatorProvider pe) {
        // Reserved names are matched case-insensitively, so "TRUE" and "True" both give
        // Boolean.TRUE; keys that are not strings skip straight to the thread context.
        if (key instanceof String) {
        	String pKey = (String)key;
        	if(pKey.equalsIgnoreCase("null")) {
 	        	return Primitive.NULL;
        	} else if(pKey.equalsIgnoreCase("nofilter")) {
 	        	return Primitive.NOFILTER;

        		/*
        		 * true、false忽略大小写匹配
        		 * */
        	} else if(pKey.equalsIgnoreCase("true")) {
        		return Boolean.TRUE;
        	} else if(pKey.equalsIgnoreCase("false")) {
        		return Boolean.FALSE;
        	} else if ("FR_HOME".equalsIgnoreCase(pKey)) {
        		return StableUtils.getInstallHome();
        	} else if ("ENV_HOME".equalsIgnoreCase(pKey)) {
        		return FRContext.getCurrentEnv().getPath();
        	}
        	else if ("lic_PROJECTNAME".equalsIgnoreCase(pKey)) {
        		return LicUtils.getItemFromLic("PROJECTNAME");
        	}
        }
		return resloveFromThreadContext(key, pe);
	}
	
	private Object resloveFromThreadContext(Object key, CalculatorProvider pe) {
        Object returnValue = null;
        
        //使用当前参数表  就得把所有以"$"符号开头的去掉
        if (key instanceof String) {
            String s = key.toString();
            // Only one leading "$" is removed, so "$a" and "a" find the same entry, while "$$a"
            // looks up "$a".
            if (s.startsWith("$")) {
                key = s.substring(1);
            }
        }

		// Saved variables take priority; the session name space is consulted only when the map is
		// absent or has no non-null value for the key, and null is returned if neither finds one.
		Map map = Calculator.getSavedVariables();
        if (map != null) {
            returnValue = map.get(key);
        }
        if (returnValue == null) {
            NameSpace session = Calculator.getSavedSessionNameSpace();
            if (session != null) {
                returnValue = session.getVariable(key, pe);
            }
		}
        return returnValue;
	}

    /**
     * Cache from upper-cased function name to resolved Class, created on the first getMethod call;
     * only classes are cached, not Function instances.
     */
    private Hashtable initedFunctionClasses;

    /**根据函数名得到函数
     * @param funcName 函数名
     * @param pe 计算器
     * @return  函数
     */
    public Function getMethod(Object funcName, CalculatorProvider pe) {
        // A null or non-string name throws InterpreterError, adding the value's class when it is
        // not null.
        if (!(funcName instanceof String)) {
            throw new InterpreterError(Inter.getLocText("FR-Engine_Function_Name_Should_Not_Be") + funcName +
                    (funcName != null ? (" " + funcName.getClass()) : ""));
        }
        // Upper-casing lets "sum" and "SUM" share one cache entry and one fallback class name.
        String pKey = ((String) funcName).toUpperCase();
        Class c = null;

        if (initedFunctionClasses == null) {
            initedFunctionClasses = new Hashtable();
        } else {
            c = (Class)initedFunctionClasses.get(pKey);
        }
        if (c == null) {
            String className = getClassName(pKey);

            try {
                c = GeneralUtils.classForName(className);
            } catch (ClassNotFoundException e) {
                // Retries in the default package only when the configured class name was something
                // else, so the same failed load is not attempted twice.
                if (!ComparatorUtils.equals(className, "com.fr.function." + pKey)) {
                    try {
                        c = GeneralUtils.classForName("com.fr.function." + pKey);
                    } catch (ClassNotFoundException e1) {
                        // ignore
                    }
                }
            }
        }

        // An unknown name returns null and is not cached, so later calls search again.
        if (c == null) {
            return null;
        }

        initedFunctionClasses.put(pKey, c);

        Object function;
        try {
            // Each call builds a new Function through the no-argument constructor; if that fails,
            // the error is logged and null is returned.
            function = c.newInstance();
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
            return null;
        }

        return (Function) function;
    }

    //根据函数名找到函数类的全名
    private String getClassName(String pKey) {
        // Later sources override earlier ones: a match in plugin definitions replaces one from the
        // function manager, and a match in a function group replaces both. Within the manager and
        // plugin loops the last match wins. Example: if the manager and a plugin both define ABC,
        // the plugin's class name is used.
        String className = null;
        FunctionManagerProvider functionManager = FunctionManager.getProviderInstance();
        for (int i = 0, count = functionManager.getFunctionDefCount(); i < count; i++) {
            FunctionDef functionDef = functionManager.getFunctionDef(i);
            if (functionDef.getName().equalsIgnoreCase(pKey)) {
                className = functionDef.getClassName();
            }
        }

        for (FunctionDef functionDef : ExtraClassManager.getInstance().getFunctionDef()) {
            if (functionDef.getName().equalsIgnoreCase(pKey)) {
                className = functionDef.getClassName();
            }
        }

        Set<Mutable> group2 = ExtraClassManager.getInstance().getArray("FunctionGroup");
        if (!group2.isEmpty()) {
            Iterator<Mutable> iterator = group2.iterator();
            while (iterator.hasNext()) {
                for (FunctionDef functionDef : ((FunctionDefContainer) iterator.next()).getFunctionDefs()) {
                    if (functionDef.getName().equalsIgnoreCase(pKey)) {
                        className = functionDef.getClassName();
                        // The break leaves only the current group, so a match in a later group
                        // still overrides it.
                        break;
                    }
                }
            }
        }

        if (className == null) {
            // Example: with no definition found, "SUM" resolves to "com.fr.function.SUM".
            className = "com.fr.function." + pKey;
        }
        return className;
    }

	/**Default变量域的标识
	 * @return  变量域标识*/
	public String toString() {
		return "FUNCTION_NAMESPACE";
	}
}
