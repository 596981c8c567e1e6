/*
 * Declares the contract for system-wide configuration as paired getters and setters. It covers
 * paper fitting, charset, log level and log mail, print pop-ups, gzip, licence lock, language,
 * sessions, heartbeat, servlet mapping, error template and the platform database connection. It
 * also holds a style registry keyed by name and an attribute store keyed by Object. It extends
 * RemoteXMLFileManagerProvider, so implementations are also XML file managers. The interface holds
 * no state: defaults, storage and persistence all come from the implementing class.
 */
package com.fr.base;

import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.LogConfig;
import com.fr.stable.PrintAttrProvider;
import com.fr.stable.file.RemoteXMLFileManagerProvider;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.web.Repository;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * 系统配置.
 */

public interface ConfigManagerProvider extends RemoteXMLFileManagerProvider {
	public boolean isFitPaper();
	public void setFitPaper(boolean set);
	
	public String getServerCharset();
	public void setServerCharset(String encoding);
	public Level getServerLogLevel();
	public void setServerLogLevel(Level level);

    //日志邮件通知
	public FArray getMailAddress4log();
	/**
	 * The log mail recipients can be set either as an FArray or as a single String; how the String
	 * form is split or stored is decided by the implementation.
	 */
	public void setMailAddress4log(FArray v);
	public void setMailAddress4log(String v);
    public LogConfig getLogConfig();
    public void setLogConfig(LogConfig logConfig);
	
	public boolean isWriteShortCuts();
	public void setWriteShortCuts(boolean b);
	
	public boolean isPopupFlashPrintSetting();
	public boolean isPopupAppletPrintSetting();
	public boolean isPopupPdfPrintSetting();
	public void setPopupAppletPrintSetting(boolean b);
	public void setPopupFlashPrintSetting(boolean b);
	public void setPopupPdfPrintSetting(boolean b);
	
	/**
	 * Print attributes are exchanged as a PrintAttrProvider, so callers work against that
	 * interface rather than a concrete class.
	 */
	public PrintAttrProvider getPrintAttr();
	public void setPrintAttr(PrintAttrProvider pt);
	
	public void setSupportGzip(boolean support);
	public boolean isSupportGzip();

	public void setLicUseLock(boolean lock);
   	public boolean isLicUseLock();

	public void setServerLanguage(int language);
	public int getServerLanguage();

	/**
	 * Styles form a registry keyed by style name: putStyle stores under a name, getStyle looks one
	 * up, getStyleNameIterator walks the names and clearAllStyle empties it, while hasStyle
	 * reports on that same registry.
	 */
	public boolean hasStyle();
    public Iterator getStyleNameIterator();

    public Style getStyle(String styleName);
    public ReportFitAttrProvider getFitAttrProvider();
    public void setFitAttrProvider(ReportFitAttrProvider fitAttrProvider);
    public void putStyle(String styleName, Style style);
    public void clearAllStyle();

   	public String getResultSaverClassName();

   	public EmailManager getEmailManager();
   	public void setEmailManager(EmailManager emailManager);
   	
   	public JDBCDatabaseConnection getPlatformConnection();
   	public void setPlatformConnection(JDBCDatabaseConnection connection);
   	
	/**
	 * Global attributes are an open key/value store with Object keys, kept apart from the typed
	 * settings declared here.
	 */
	public void putGlobalAttribute(Object key, Object value);
	public Object getGlobalAttribute(Object key);
	
	public String getJbossWebappName();
	
	/**
	 * Both session times are plain long values; the unit they are measured in is fixed by the
	 * implementation, not by this contract.
	 */
	public long getSessionDeadCheckTime();
	public void setSessionDeadCheckTime(long l);
	public long getSessionDeadTime();
	public void setSessionDeadTime(long l);
	
	public boolean isSendHeartBeat();
	public void setSendHeartBeat(boolean sendHeartBeat);
	public String getHyperlinkAddress();
	public void setHyperlinkAddress(String hyperlinkAddress);
	public Parameter[] getGlobal_Parameters();
	public void setGlobal_Parameters(Parameter[] params);
	public String getServletMapping();
	public void setServletMapping(String servletMapping);
    /**
     * 设置错误模板
     * @param errorTemplate 错误模板
     */
	public void setErrorTemplate(String errorTemplate);
    /**
     * 错误模板
     * @return 错误模板
     */
	public String getErrorTemplate();

    public void setDownChromeFrameInLocal(boolean downLoad);
    public boolean isDownChromeFrameInLocal();

    public void setIncludeString(boolean includeString);
    public boolean isIncludeString();

    /**
     * Unlike the other getters, this one takes a Repository argument, so the returned path can
     * differ with the repository given.
     */
    public String getFlashInstallPath(Repository repository);

    public FRLogCleanAttr getLogCleanAttr();
    public void setLogCleanAttr(FRLogCleanAttr logCleanAttr);
}
