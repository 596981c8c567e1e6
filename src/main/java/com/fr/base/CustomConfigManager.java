/*
 * Holds report-server settings kept in customconfig.xml as one shared instance: privilege
 * timeouts, Excel export sizing, widget and block flags, a report path prefix, a dialect flag and
 * Excel import attributes. The first getInstance call builds the instance and reads the file. An
 * environment-change listener, registered when the class loads, drops the instance so that the
 * next getInstance reads the file again. readFromInputStream instead parses a stream into a new
 * instance, installs it and writes it to the current environment. readXML dispatches on each child
 * tag, and writeXML writes the same tags back under ReportServerParameter.
 */
package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.general.ComparatorUtils;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;

/**
 * 系统设置属性
 */
public class CustomConfigManager extends XMLFileManager {

    /**
     * 90000 ms is 90 seconds; it is also the fallback readXML uses when the digital timeout
     * attribute is missing.
     */
    private static final long DEFAULT_DIGITAL_PRIVILEGE = 90000L;
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, i.e. 20 minutes, also used as the readXML fallback for the
     * username timeout.
     */
    private static final long DEFAULT_USERNAME_PRIVILEGE = 20 * 60 * 1000L;
    private static final String PRIVILEGE_TIMEOUT_XML = "privilegeTimeout";
    private static final String DIGITAL_PRIVILEGE_XML = "digitalPrivilegeTimeout";
    private static final String USERNAME_PRIVILEGE_XML = "usernamePrivilegeTimeout";
    private static final String EXPORT_FULL_IMAGE = "exportFullImage";
    private static final String EXCEL_ADJUST = "excelAdjust";
    /**
     * Public so other code can refer to the same tag name that readXML and writeXML use for the
     * prefix.
     */
    public static final String REPORT_PREFIX = "reportPrefix";
    
    private long digitalPrivilegeTimeout = DEFAULT_DIGITAL_PRIVILEGE;
    private long usernamePrivilegeTimeout = DEFAULT_USERNAME_PRIVILEGE;
    
    // excel导出属性
    private boolean exportFullImg4Excel = false;
    /**
     * These starting values match the fallbacks readXML uses for a missing height or width
     * attribute, so a file without them leaves the defaults unchanged.
     */
    private float excelAdjustHeight = 20.1f;
    private double excelAdjustWidth = 34.742d;
    
    private boolean checkWidget = false;
    private boolean printWidget = false;
    private boolean polyBlocksShowInOne = true;
    
    /**
     * reportPrefix holds the normalised form used at run time, while preReportPrefix keeps the raw
     * text; writeXML writes the raw text, so a save and reload yields the same normalised value.
     */
    private String reportPrefix = "";
    private String preReportPrefix = "";//设置中写入的原字符串，不做任何改变
    
    private boolean readDialectAgain = false;
    
    // Excel导入属性
    private ExcelImportAttr excelImportAttr = null;

    /**
     * Shared instance; getInstance and envChanged change it under the class lock.
     */
    private static CustomConfigManager configManager = null;

    /**
     * 得到配置实例对象
     * @return 配置实例对象
     */
    public static synchronized CustomConfigManager getInstance() {
        // Built and filled from the XML file only on the first call after start-up or after
        // envChanged cleared it.
        if (configManager == null) {
            configManager = new CustomConfigManager();
            configManager.readXMLFile();
        }
        return configManager;
    }

    /**
     * 监听使用环境变化，重新读取参数
     */
    private static synchronized void envChanged() {
        // Only clears the reference; the file is read again lazily on the next getInstance.
        configManager = null;
    }

    /**
     * 构造函数
     */
    private CustomConfigManager() {
        // Starting with a non-null import attribute object lets the delegating import getters and
        // setters below work before any XML is read.
        excelImportAttr = new ExcelImportAttr();
    }

    /**
     * 范围：针对本地、Applet 权限过期超时时间（毫秒）。
     * <p/>
     * 为了达到高度的灵活性，权限缺省过期时间设不设置不同。设置时直接设置为毫秒，
     * 比如设置为 90秒钟，即设置为90 * 1000 = 90000。 这样以后要修改到80秒钟，只需到属性里面改值即可。
     *
     * @return 权限超时时间
     */
    public long getUsernamePrivilegeTimeout() {
        return usernamePrivilegeTimeout;
    }

    /**
     * 范围：针对本地、Applet 权限过期超时时间（毫秒）。
     * <p/>
     * 为了达到高度的灵活性，权限缺省过期时间设不设置不同。设置时直接设置为毫秒，
     * 比如设置为 90秒钟，即设置为90 * 1000 = 90000。 这样以后要修改到80秒钟，只需到属性里面改值即可。
     *
     * @param username 权限超时时间
     */
    public void setUsernamePrivilegeTimeout(long username) {
        this.usernamePrivilegeTimeout = username;
    }

    /**
     * 范围：针对网页服务的权限过期超时时间（毫秒）。
     * <p/>
     * 为了达到高度的灵活性，权限缺省过期时间设不设置不同。设置时直接设置为毫秒，
     * 比如设置为 90秒钟，即设置为90 * 1000 = 90000。 这样以后要修改到80秒钟，只需到属性里面改值即可。
     *
     * @return 权限超时时间
     */
    public long getDigitalPrivilegeTimeout() {
        return digitalPrivilegeTimeout;
    }

    /**
     * 范围：针对网页服务的权限过期超时时间（毫秒）。
     * <p/>
     * 为了达到高度的灵活性，权限缺省过期时间设不设置不同。设置时直接设置为毫秒，
     * 比如设置为 90秒钟，即设置为90 * 1000 = 90000。 这样以后要修改到80秒钟，只需到属性里面改值即可。
     *
     * @param digital 权限超时时间
     */
    public void setDigitalPrivilegeTimeout(long digital) {
        this.digitalPrivilegeTimeout = digital;
    }

    /**
     * 是否只导入Excel重复名的数据列
     *
     * @return 是否只导入Excel重复名的数据列
     */
    public boolean isImportDoubleDir() {
        // Reads through to excelImportAttr, so a later setExcelImportAttr changes what this
        // returns.
        return this.excelImportAttr.isImportDouble();
    }

    /**
     * 是否只导入Excel重复名的数据列
     *
     * @param importDoubleDir 是否只导入Excel重复名的数据列
     */
    public void setImportDoubleDir(boolean importDoubleDir) {
        this.excelImportAttr.setImportDouble(importDoubleDir);
    }

    public boolean isCheckWidget() {
        return checkWidget;
    }

    public void setCheckWidget(boolean checkWidget) {
        this.checkWidget = checkWidget;
    }

    /**
     * 是否数据列要和Excel列匹配
     *
     * @return 是否数据列要和Excel列匹配
     */
    public boolean isExcelMatchTitle() {
        return this.excelImportAttr.isImportMatchTitle();
    }

    /**
     * 是否数据列要和Excel列匹配
     *
     * @param matchTitle 是否数据列要和Excel列匹配
     */
    public void setExcelMatchTitle(boolean matchTitle) {
        this.excelImportAttr.setImportMatchTitle(matchTitle);
    }

    /**
     * 导出Excel时是否将组件按照最大尺寸导出
     *
     * @return 是否按照最大尺寸导出
     */
    public boolean isExportFullImg4Excel() {
        return exportFullImg4Excel;
    }

    /**
     * 导出Excel时是否将组件按照最大尺寸导出
     *
     * @param export 是否按照最大尺寸导出
     */
    public void setExportFullImg4Excel(boolean export) {
        this.exportFullImg4Excel = export;
    }

    /**
     * 导出Excel时line height和单位的换算
     *
     * @return 单位
     */
    public float getExcelAdjustHeight() {
        return excelAdjustHeight;
    }

    /**
     * 导出Excel时line height和单位的换算
     *
     * @param adjust 单位
     */
    public void setExcelAdjustHeight(float adjust) {
        this.excelAdjustHeight = adjust;
    }

    /**
     * 导出Excel时line width和单位的换算
     *
     * @return 单位
     */
    public double getExcelAdjustWidth() {
        return excelAdjustWidth;
    }

    /**
     * 导出Excel时line width和单位的换算
     *
     * @param adjust 单位
     */
    public void setExcelAdjustWidth(double adjust) {
        this.excelAdjustWidth = adjust;
    }

    public boolean isPrintWidget() {
        return printWidget;
    }
    
    public void setPrintWidget(boolean printWidget) {
        this.printWidget = printWidget;
    }
    
    /**
     * 是否一个PolyBlock的所有PolyMoveBlock显示在一个子报表块中
     *
     * @return 是否一个PolyBlock的所有PolyMoveBlock显示在一个子报表块中
     */
    public boolean isPolyBlocksShowInOne() {
        return polyBlocksShowInOne;
    }
    
    /**
     * 是否一个PolyBlock的所有PolyMoveBlock显示在一个子报表块中
     *
     * @param show 是否一个PolyBlock的所有PolyMoveBlock显示在一个子报表块中
     */
    public void setPolyBlocksShowInOne(boolean show) {
        polyBlocksShowInOne = show;
    }
    
    public String getReportPrefix() {
        return reportPrefix;
    }
    
    /**
     * Stores the value as given; the slash normalisation happens only when the prefix is read from
     * XML.
     */
    public void setReportPrefix(String reportPrefix) {
        this.reportPrefix = reportPrefix;
    }
    
    public String getPreReportPrefix() {
        return preReportPrefix;
    }
    
    public void setPreReportPrefix(String prePrefix) {
        preReportPrefix = prePrefix;
    }

	/**
	 * 返回ExcelImportAttr
	 * @return ExcelImportAttr
	 */
	public ExcelImportAttr getExcelImportAttr() {
		return excelImportAttr;
	}
	
    /**
     * 设置ExcelImportAttr
     * @param attr ExcelImportAttr
     */
	public void setExcelImportAttr(ExcelImportAttr attr) {
		this.excelImportAttr = attr;
	}


    public boolean isReadDialectAgain() {
        return readDialectAgain;
    }

    public void setReadDialectAgain(boolean readDialectAgain) {
        this.readDialectAgain = readDialectAgain;
    }

    /**
     * 是否显示导入的值,若为true显示导入的字段值，否则显示字段名称
     * @return isShowValue
     */
	public boolean isShowImportValue() {
		return this.excelImportAttr.isShowValue();
	}
	
    /**
     * 设置是否显示导入的值,若为true显示导入的字段值，否则显示字段名称
     * @param show 是否显示导入的值
     */
	public void setShowImportValue(boolean show) {
		this.excelImportAttr.setShowValue(show);
	}

    /**
     * 返回文件名
     *
     * @return 文件名
     */
    public String fileName() {
        return "customconfig.xml" ;
    }

    /**
     * 读取XML
     *
     * @param reader XML读取器
     */
    public void readXML(XMLableReader reader) {
        // Top-level nodes are skipped and only child nodes are handled; any tag not matched here
        // goes to readExcelImportAttr.
        String tagName = reader.getTagName();
        if (reader.isChildNode()) {
            if (ComparatorUtils.equals(PRIVILEGE_TIMEOUT_XML, tagName)) {
                this.setDigitalPrivilegeTimeout(reader.getAttrAsLong(DIGITAL_PRIVILEGE_XML, DEFAULT_DIGITAL_PRIVILEGE));
                this.setUsernamePrivilegeTimeout(reader.getAttrAsLong(USERNAME_PRIVILEGE_XML, DEFAULT_USERNAME_PRIVILEGE));
            } else if (ComparatorUtils.equals(EXPORT_FULL_IMAGE, tagName)) {
                this.setExportFullImg4Excel(reader.getAttrAsBoolean("excel", false));
            } else if (ComparatorUtils.equals(EXCEL_ADJUST, tagName)) {
                this.setExcelAdjustHeight(reader.getAttrAsFloat("height", 20.1f));
                this.setExcelAdjustWidth(reader.getAttrAsDouble("width", 34.742d));
            } else if (tagName.equals("PrintWidget")) {
            	this.setPrintWidget(reader.getAttrAsBoolean("print", false));
            } else if (tagName.equals("PolyBlocks")) {
            	this.setPolyBlocksShowInOne(reader.getAttrAsBoolean("showInOne", true));
            } else if (tagName.equals("CheckWidget")) {
                // A missing check attribute reads as true, although the field itself starts false.
                this.setCheckWidget(reader.getAttrAsBoolean("check", true));
            } else if (ComparatorUtils.equals(REPORT_PREFIX, tagName)) {
            	// Sets both prefixes: getPrefixFromReader saves the raw text before returning the
            	// normalised one.
            	this.setReportPrefix(getPrefixFromReader(reader));
            } else if ("Dialect".equals(tagName)) {
            	setReadDialectAgain(reader.getAttrAsBoolean("readDialectAgain", false));
            } else {
            	this.readExcelImportAttr(reader);
            }
        }
    }
    
    /**
     * 读取XML Excel导入配置
     * @param reader XML读取器
     */
    public void readExcelImportAttr(XMLableReader reader) {
    	// Accepts both separate flag tags and a whole ExcelImportAttr element; the element
    	// replaces the attribute object, so a flag tag read before it in the file is lost.
    	String tagName = reader.getTagName();
        if (tagName.equals("ImportDoubleDir")) {
        	this.setImportDoubleDir(reader.getAttrAsBoolean("doubledir", false));
        } else if (tagName.equals("ExcelMatchTitle")) {
        	this.setExcelMatchTitle(reader.getAttrAsBoolean("match", true));
        } else if (tagName.equals("ShowImportValue")) {
            this.setShowImportValue(reader.getAttrAsBoolean("show", false));
        } else if(tagName.equals("ExcelImportAttr")) {
        	ExcelImportAttr attr = new ExcelImportAttr();
        	// The nested element is parsed into a fresh object, so fields it does not mention keep
        	// ExcelImportAttr's own defaults rather than the earlier values.
        	reader.readXMLObject(attr);
        	this.setExcelImportAttr(attr);
        }
    }

    private String getPrefixFromReader(XMLableReader reader) {
        String preResult = reader.getAttrAsString("prefix", "");
        setPreReportPrefix(preResult);
        // The regex matches one backslash, so Windows-style separators become forward slashes
        // before the checks below.
        String result = preResult.replaceAll("\\\\", "/");
        // Example: "report\sub\" becomes "report/sub/", then "/report/sub/", then "/report/sub".
        // An empty value stays empty, and "/" becomes "". Only one trailing slash is removed, so
        // "a//" gives "/a/".
        if (StringUtils.isNotEmpty(result) && !result.startsWith("/")) {
            result = "/" + result;
        }
        if (result.endsWith("/")) {
            return result.substring(0, result.length() - 1);
        }
        return result;
    }

    /**
     * 写XML文件
     *
     * @param writer XML输出流
     */
    public void writeXML(XMLPrintWriter writer) {
        // Writes the same tag and attribute names readXML recognises, with the raw prefix rather
        // than the normalised one.
        writer.startTAG("ReportServerParameter").startTAG(PRIVILEGE_TIMEOUT_XML)
                .attr(DIGITAL_PRIVILEGE_XML, this.getDigitalPrivilegeTimeout())
                .attr(USERNAME_PRIVILEGE_XML, this.getUsernamePrivilegeTimeout()).end()
                .startTAG(EXPORT_FULL_IMAGE).attr("excel", this.isExportFullImg4Excel()).end()
                .startTAG(EXCEL_ADJUST).attr("height", this.getExcelAdjustHeight())
                .attr("width", this.getExcelAdjustWidth()).end()
                .startTAG("PrintWidget").attr("print", this.isPrintWidget()).end()
                .startTAG("PolyBlocks").attr("showInOne", this.isPolyBlocksShowInOne()).end()
                .startTAG("CheckWidget").attr("check", this.isCheckWidget()).end()
                .startTAG(REPORT_PREFIX).attr("prefix", this.getPreReportPrefix()).end()
                .startTAG("Dialect").attr("readDialectAgain", this.isReadDialectAgain()).end();
        // The import attributes are nested inside ReportServerParameter as an ExcelImportAttr
        // element, so on reload they take the whole-element branch of readExcelImportAttr.
        this.writeExcelImportAttr(writer);
        // Closes ReportServerParameter opened at the start of the chain.
        writer.end();
    }
    
    /**
     * 写XML Excel导入属性配置
     * @param writer XML输出流
     */
    public void writeExcelImportAttr(XMLPrintWriter writer) {
    	writer.startTAG("ExcelImportAttr");
    	excelImportAttr.writeXML(writer);
    	writer.end();
    }

    /**
     * 从输入流中读取配置，覆盖当前对象
     *
     * @param is 输入流
     * @throws Exception 读入异常
     */
    public synchronized void readFromInputStream(InputStream is) throws Exception {
        // Parsing into a new instance means a stream that fails to parse throws before the shared
        // instance is replaced.
        CustomConfigManager cm = new CustomConfigManager();
        XMLTools.readInputStreamXML(cm, is);
        configManager = cm;
        //把配置也写到新环境中
        GeneralContext.getEnvProvider().writeResource(cm);
    }
    
    static {
        // Registered once, when the class is loaded, so any later environment change forces a
        // fresh read.
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            public void envChanged() {
                CustomConfigManager.envChanged();
            }
        });
    }
}
