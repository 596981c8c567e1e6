/*
 * Version holder for a template's XML: xmlVersion is compared against fixed thresholds, with the
 * isAfter methods using >= (one uses >) and the isBefore methods using <; the setters and
 * getVersion lock on the instance.
 */
package com.fr.stable.xml;

import com.fr.stable.StableUtils;

import java.io.Serializable;

/**
 * 保存整个模板中xml文件的版本信息，主要是cpt的版本
 */
public class XMLVersion implements Serializable{

	/**
	 * Separate from xmlVersion; defaults to 6.5 and, being private, is touched only through the
	 * locked accessors here.
	 */
	private double version = 6.5;
	/**
	 * Starts at 0, so until set every isAfter method is false and both isBefore methods and
	 * needVersionUpdate are true.
	 */
	private long xmlVersion = 0L;
    /**
     * xmlVersion属性
     */
    public static final String XMLVERSION_ATTR = "xmlVersion";

	public static final long CDATA_IN_WEBLOGIC_BUG_XML_VERSION = 20091127L;
	public static final long EM_CODE_XML_VERSION = 20091130L;
	public static final long REPORT_REFECT_FOR65_XML_VERSION = 20100331L;
	public static final long REPORT_REFECT_FOR65_4_XML_VERSION = 20110206L;
	public static final long UNIT_REFECT_XML_VERSION = 20110221L;
	public static final long REMOVE_COLUMN_ROW_FROM_FLOATELEMENT = 20111025L;

	public static final long REPORT_REFECT_FOR7_0_XML_VERSION = 20120203L;
	public static final long REPORT_REFECT_FOR7_1_XML_VERSION = 20120529L;
	public static final long REPORT_REFECT_FOR7_0_3_XML_VERSION = 20130114L;
	/**
	 * Same value as REPORT_REFECT_FOR7_0_3_XML_VERSION, so isBefore702_FOR_CHART_PIE is always the
	 * negation of isAfterREPORT_REFECT_FOR7_0_3_XML_VERSION.
	 */
	public static final long CHART_PIE_MORE_NAME = 20130114L;
	public static final long PRIVILEGE_FOR7_0_5_XML_VERSION = 20131111L;
	public static final long PRIVILEGE_FOR7_1_0_XML_VERSION = 20140501L;
	public static final long STORE_PROCEDURE_7_1_1_XML_VERSION = 20141222L;
	public static final long WEB_WRITE_ERROR_XML_VERSION = 20151125L;
    /**
     * Equal to WEB_WRITE_ERROR_XML_VERSION, so needVersionUpdate is true exactly when
     * isAfterWebWriteError is false.
     */
    public static final long CURRENT_VERSION = 20151125L;

	public boolean isAfterCPT_XML_Version() {
		return this.xmlVersion>=CDATA_IN_WEBLOGIC_BUG_XML_VERSION;
	}

	public boolean isAfterEM_CODE_XML_VERSION() {
		return this.xmlVersion>=EM_CODE_XML_VERSION;
	}

	public boolean isAfterREPORT_REFECT_FOR65_XML_VERSION() {
		return this.xmlVersion>=REPORT_REFECT_FOR65_XML_VERSION;
	}
	
	public boolean isAfterREPORT_REFECT_FOR65_4_XML_VERSION() {
		return this.xmlVersion>=REPORT_REFECT_FOR65_4_XML_VERSION;
	}
	
	public boolean isAfterUNIT_REFECT_XML_VERSION() {
		return this.xmlVersion>=UNIT_REFECT_XML_VERSION;
	}
	public boolean isAfterREMOVE_COLUMN_ROW_FROM_FLOATELEMENT() {
		return this.xmlVersion >= REMOVE_COLUMN_ROW_FROM_FLOATELEMENT;
	}

	public boolean isAfterREPORT_REFECT_FOR7_0_XML_VERSION() {
		return this.xmlVersion >= REPORT_REFECT_FOR7_0_XML_VERSION;
	}

	public boolean isAfterREPORT_REFECT_FOR7_1_XML_VERSION() {
		return this.xmlVersion >= REPORT_REFECT_FOR7_1_XML_VERSION;
	}

	public boolean isAfterREPORT_REFECT_FOR7_0_3_XML_VERSION() {
		return this.xmlVersion >= REPORT_REFECT_FOR7_0_3_XML_VERSION;
	}

	/**
	 * Tests the PRIVILEGE_FOR7_1_0_XML_VERSION threshold, so it returns the same result as
	 * isAfterPRIVILGE_FOR7_1_0_XML_VERSION.
	 */
	public boolean isAfterREPORT_REFECT_FOR7_0_6_XML_VERSION() {
		return this.xmlVersion >= PRIVILEGE_FOR7_1_0_XML_VERSION;
	}

	/**
	 * 是否早于饼图版本
	 * @return 是否
	 */
	public boolean isBefore702_FOR_CHART_PIE(){
		return this.xmlVersion < CHART_PIE_MORE_NAME;
	}

	public boolean isBefore711_FOR_STOREPROCEDURE_PARA(){
		return this.xmlVersion < STORE_PROCEDURE_7_1_1_XML_VERSION;
	}

	/**
	 * 是否不早于7.0.5权限版本
	 * @return 是否
	 */
	public boolean isAfterPRIVILGE_FOR7_0_5_XML_VERSION() {
		return this.xmlVersion >= PRIVILEGE_FOR7_0_5_XML_VERSION;
	}

	/**
	 * 是否不早于7.1.0权限版本
	 * @return 是否
	 */
	public boolean isAfterPRIVILGE_FOR7_1_0_XML_VERSION() {
		return this.xmlVersion >= PRIVILEGE_FOR7_1_0_XML_VERSION;
	}

	/**
	 * 是否晚于7.0.5权限版本(写权限冻结行列)
	 * @return 是否
	 */
	public boolean isAfterWRITE_FROZEN_COLUMN_ROW(){
		// Strict comparison: 20131111 gives false here but true in
		// isAfterPRIVILGE_FOR7_0_5_XML_VERSION; 20131112 gives true in both.
		return this.xmlVersion > PRIVILEGE_FOR7_0_5_XML_VERSION;
	}

	public boolean isAfterWebWriteError() {
		return this.xmlVersion >= WEB_WRITE_ERROR_XML_VERSION;
	}

	public boolean needVersionUpdate() {
	   return this.xmlVersion < CURRENT_VERSION;
	}

	public double getVersion() {
		synchronized(this) {
			return this.version;
		}
	}

	public void setVersion(double v) {
		synchronized(this) {
			this.version = v;
		}
	}
	
	public void setXmlVersionByString(String value){
		synchronized(this) {
			// A value starting with this marker maps to CDATA_IN_WEBLOGIC_BUG_XML_VERSION;
			// anything else is converted by StableUtils.string2Number and truncated to long. A
			// null value throws NullPointerException here, and the nested lock taken by
			// setXmlVersion re-enters the same monitor.
			if (value.startsWith("FR_XML_CDATA_WEBLOGIC_BUG")) {
			    setXmlVersion(CDATA_IN_WEBLOGIC_BUG_XML_VERSION);
			} else {
			    setXmlVersion(StableUtils.string2Number(value).longValue());
			}
		}
	}


	public void setXmlVersion(long xmlVersion) {
		synchronized(this) {
			this.xmlVersion = xmlVersion;
		}
	}

}
