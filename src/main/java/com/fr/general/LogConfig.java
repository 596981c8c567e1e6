/*
 * Holds nine switches that decide which kinds of events are written to the log database, shared
 * through one static instance that registerLogConfig can replace. setRecordToLogDB sets all of
 * them together, and isRecordToLogDB reports whether any is on. XML persistence stores only the
 * values that differ from the defaults. Reading back fills each missing attribute with that same
 * default, so the default values in the field initializers, readXML and writeXML must agree.
 */
package com.fr.general;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * 直接执行？嵌套执行？表单提交执行？
 * 模板运行时记录？或者导出时记录？或者打印时记录？
 * 这里你都可以选择记录或者不记录。
 */
public class LogConfig implements XMLable{

	/**
	 * Tag written by writeXML; it is a non-final public static, so callers can change it.
	 */
	public static String XML_TAG = "LOGCNG";
	
	/**
	 * Process-wide instance: null until registered or until getLogConfig first creates one with
	 * default values.
	 */
	private static LogConfig config = null;

    public static void registerLogConfig(LogConfig config) {
        // Passing null makes the next getLogConfig create a fresh default instance.
        LogConfig.config = config;
    }

    /**
     * 获取LogConfig
     * @return  返回值
     */
    public static LogConfig getLogConfig() {
        if (config == null) {
            // Creates the default instance lazily on first access.
            config = new LogConfig();
        }

        return config;
    }
	
	/**
	 * Defaults are on for every flag except recordExe4edit and recordExe4chart, which start off.
	 */
	private boolean recordExe4page = true;
	private boolean recordExe4view = true;
	private boolean recordExe4edit = false;
	private boolean recordExe4form = true;
	private boolean recordExe4write = true;
	private boolean recordExp = true;
	private boolean recordPrt = true;
	private boolean recordErr = true;
	private boolean recordExe4chart = false;

    /**
     * 是否记录执行
     * @return  是否记录执行
     */
	public boolean isRecordExe4page() {
		return recordExe4page;
	}

    /**
     * 设置记录页面执行
     * @param recordExe4page 是否记录
     */
	public void setRecordExe4page(boolean recordExe4page) {
		this.recordExe4page = recordExe4page;
	}

    /**
     * 是否记录预览
     * @return 返回是否记录预览
     */
	public boolean isRecordExe4view() {
		return recordExe4view;
	}

    /**
     * 是否记录预览
     * @param recordExe4view 是否记录预览
     */
	public void setRecordExe4view(boolean recordExe4view) {
		this.recordExe4view = recordExe4view;
	}

    /**
     *是否记录编辑
     * @return  是否记录
     */
	public boolean isRecordExe4edit() {
		return recordExe4edit;
	}

    /**
     * 是否记录编辑
     * @param recordExe4edit 是否记录
     */
	public void setRecordExe4edit(boolean recordExe4edit) {
		this.recordExe4edit = recordExe4edit;
	}

    /**
     * 是否记录表单执行
     * @return 返回是否记录
     */
	public boolean isRecordExe4form() {
		return recordExe4form;
	}

    /**
     * 是否记录图表执行
     * @return 返回是否记录
     */
    public boolean isRecordExe4Chart() {
        return recordExe4chart;
    }

    /**
     * 是否记录表单执行
     * @param recordExe4form  是否记录
     */
	public void setRecordExe4form(boolean recordExe4form) {
		this.recordExe4form = recordExe4form;
	}

    /**
     * 是否记录图表执行
     * @param recordExe4chart  是否记录
     */
    public void setRecordExe4chart(boolean recordExe4chart) {
        this.recordExe4chart = recordExe4chart;
    }

    /**
     * 是否记录写操作
     * @return 是否记录
     */
	public boolean isRecordExe4write() {
		return recordExe4write;
	}

    /**
     * 是否记录写操作
     * @param recordExe4write 是否记录
     */
	public void setRecordExe4write(boolean recordExe4write) {
		this.recordExe4write = recordExe4write;
	}

    /**
     * 是否记录导出
     * @return 是否记录
     */
	public boolean isRecordExp() {
		return recordExp;
	}

    /**
     * 是否记录导出
     * @param recordExp 是否记录
     */
	public void setRecordExp(boolean recordExp) {
		this.recordExp = recordExp;
	}

    /**
     * 是否记录打印
     * @return 是否记录
     */
	public boolean isRecordPrt() {
		return recordPrt;
	}

    /**
     * 是否记录打印
     * @param recordPrt 是否记录
     */
	public void setRecordPrt(boolean recordPrt) {
		this.recordPrt = recordPrt;
	}

    /**
     * 是否记录报错
     * @return 是否记录
     */
	public boolean isRecordErr() {
		return recordErr;
	}

    /**
     * 是否记录报错
     * @param recordErr 是否记录
     */
	public void setRecordErr(boolean recordErr) {
		this.recordErr = recordErr;
	}

    /**
     * 设置全部记录
     * @param value 是否记录
     */
	public void setRecordToLogDB(boolean value){
		// Sets all nine flags, covering the chart flag as well.
		this.recordExe4page = value;
		this.recordExe4view = value;
		this.recordExe4edit = value;
		this.recordExe4form = value;
        this.recordExe4chart = value;
		this.recordExe4write = value;
		this.recordExp = value;
		this.recordPrt = value;
        this.recordErr = value;
	}

    /**
     * 检查是否记录数据库
     * @return 是否记录
     */
	public boolean isRecordToLogDB(){
		// True when any single flag is on; false only when all nine are off, e.g. right after
		// setRecordToLogDB(false).
		return (this.recordExe4page ||
                this.recordExe4view ||
                this.recordExe4write ||
                this.recordExe4form ||
                this.recordExe4chart ||
                this.recordExe4edit ||
                this.recordExp ||
                this.recordPrt ||
				this.recordErr);
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Only attribute events are handled; an absent attribute resets its flag to the default,
		// so an element with no attributes restores all defaults.
		if(reader.isAttr()){
			recordExe4page = reader.getAttrAsBoolean("exe4page", true);
			recordExe4view = reader.getAttrAsBoolean("exe4view", true);
			recordExe4edit = reader.getAttrAsBoolean("exe4edit", false);
			recordExe4form = reader.getAttrAsBoolean("exe4form", true);
			recordExe4chart = reader.getAttrAsBoolean("exe4chart", false);
			recordExe4write = reader.getAttrAsBoolean("exe4write", true);
			recordExp = reader.getAttrAsBoolean("exp", true);
			recordPrt = reader.getAttrAsBoolean("prt", true);
            recordErr = reader.getAttrAsBoolean("err", true);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);

		// Writes a flag only when it differs from its default: an all-default config produces the
		// LOGCNG element with no attributes.
		if(!recordExe4page){
			writer.attr("exe4page", false);
		}
		if(!recordExe4view){
			writer.attr("exe4view", false);
		}
		// Edit and chart default to off, so they are written only when true.
		if(recordExe4edit){
			writer.attr("exe4edit", true);
		}
		if(!recordExe4form){
			writer.attr("exe4form", false);
		}
		if(recordExe4chart){
			writer.attr("exe4chart", true);
		}
		if(!recordExe4write){
			writer.attr("exe4write", false);
		}
		if(!recordExp){
			writer.attr("exp", false);
		}
		if(!recordPrt){
			writer.attr("prt", false);
		}
		if(!recordErr){
			writer.attr("err", false);
		}

		// Closes the LOGCNG element opened above.
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies the fields one by one; every field is a boolean, so the copy shares
		// no state.
		return super.clone();
	}
}
