package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.ListMap;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/*
 * SubmitJob的自定义实现。
 * 
 */
public abstract class DefinedSubmitJob implements SubmitJob {
	
	//属性值
    public static final CalculatorKey PROPERTY_VALUE = CalculatorKey.createKey("PROPERTY_VALUE");
	
	/**
	 * 构造函数
	 */
	public DefinedSubmitJob() {
	}

	/**
	 * 作业完成后的收尾操作
	 * @param c 计算器
	 */
	public void doFinish(Calculator c) throws Exception{
		//donothing
	}
        
    /**
     * Expects a ListMap under PROPERTY_VALUE. Missing keys and values that are not a JobValue both
     * return null.
     */
    public JobValue getJobValue(Calculator c, String key) {
        ListMap l = (ListMap) c.getAttribute(PROPERTY_VALUE);
        Object v = l.get(key);

        if (v instanceof JobValue) {
            return (JobValue) v;
        } else {
            return null;
        }
    }

	/**
	 * Read XML
	 * @param reader the data source for XML
	 */
	public void readXML(XMLableReader reader) {
		//do nothing
	}

	/**
	 * Write XML
	 * @param writer the destination for the XML
	 */
	public void writeXML(XMLPrintWriter writer) {
		//donothing
	}

	/**
	 * CLONE
	 * @return the clone object
	 * @throws java.lang.CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {
        // This is a shallow copy: subclass fields are shared with the clone.
        DefinedSubmitJob cloned = (DefinedSubmitJob)super.clone();
        return cloned;
	}

}
