/*
 * Holds the server settings as one instance per env, loaded from and saved to config.xml as a
 * ReportServerParameter element. getProviderInstance creates it lazily under the class lock. A
 * standalone server or cluster leader builds a local instance and reads the file, and the leader
 * also registers it for RPC. A cluster member gets an RPC proxy to the main service instead. An
 * env change listener drops the instance so the next call reloads. readXML takes the root's
 * attributes through readAttributes and each known child element through its own branch, and
 * writeXML writes the same attributes and children back, so the two must change together.
 */
package com.fr.base;

import com.fr.cluster.rpc.RPC;
import com.fr.data.impl.JDBCDatabaseConnection;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.FArray;
import com.fr.general.FRLogCleanAttr;
import com.fr.general.FRLogLevel;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.LogConfig;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.PrintAttrProvider;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.ReportFitAttrProvider;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.StableXMLUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * The server settings, kept in config.xml of the env. On a cluster member it is an RPC proxy to
 * the main service's instance.
 */
public class ConfigManager extends XMLFileManager implements ConfigManagerProvider, ConfigProvider {

	/**
	 * Root element name that writeXML opens and closes around all the settings.
	 */
	private static final String XML_TAG = "ReportServerParameter";
	/**
	 * 60 * 1000 = 60000 and 20 * 60 * 1000 = 1200000; these serve as the fields' initial values
	 * and as the fallbacks when config.xml lacks the attributes.
	 */
	private static final long DEFAULT_SESSION_DEAD_CHECK_TIME = 60 * 1000L;
	private static final long DEFAULT_SESSION_DEAD_TIME = 20 * 60 * 1000L;

	/**
	 * The local instance or the member's proxy for the current env. It is null until the first
	 * getProviderInstance call and again after an env change, and it is touched only in
	 * class-synchronized methods.
	 */
	private static ConfigManagerProvider configManager = null;

	private boolean fitPaper = false;
	private String serverCharset = "UTF-8";
	private Level serverLogLevel = FRLogLevel.ERROR;
	private FArray mailAddress4log = new FArray();
	private LogConfig logConfig = LogConfig.getLogConfig();
	private boolean writeShortCuts = true;
	private boolean popupFlashPrintSetting = false;
	private boolean popupAppletPrintSetting = false;
	private boolean popupPdfPrintSetting = false;
	private PrintAttrProvider printAttr = null;
	private boolean supportGzip = false;
	private boolean licUseLock = false;
	private int serverLanguage = 0;
	/**
	 * Named styles in insertion order, which is also the order writeXML saves them in.
	 */
	private Map<String, Style> styleMap = new LinkedHashMap<String, Style>();
	private ReportFitAttrProvider fitAttrProvider = null;
	private String resultSaverClassName = null;
	private EmailManager emailManager = new EmailManager();
	private JDBCDatabaseConnection platformConnection = null;
	/**
	 * A concurrent map accepts no null keys or values, which is why putGlobalAttribute turns a
	 * null value into a removal and getGlobalAttribute answers null for a null key.
	 */
	private Map<Object, Object> globalAttributes = new ConcurrentHashMap<Object, Object>();
	private String jbossWebappName = null;
	private long sessionDeadCheckTime = DEFAULT_SESSION_DEAD_CHECK_TIME;
	private long sessionDeadTime = DEFAULT_SESSION_DEAD_TIME;
	private boolean sendHeartBeat = true;
	private String hyperlinkAddress = null;
	private Parameter[] globalParameters = new Parameter[0];
	private String servletMapping = "ReportServer";
	private String errorTemplate = null;
	private boolean downChromeFrameInLocal = false;
	private boolean includeString = false;
	private String flashInstallPath = null;
	/**
	 * No initializer: it stays null until it is set or read from a LogCleanAttr element, and
	 * writeXML writes no element while it is null.
	 */
	private FRLogCleanAttr logCleanAttr;

	static {
		// Registered once when the class loads, so each env switch drops the cached instance and
		// the next getProviderInstance reads the new env's config.xml.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ConfigManager.envChanged();
			}
		});
	}

	/**
	 * Private: instances come only from getProviderInstance.
	 */
	private ConfigManager() {
	}

	/**
	 * The instance of the current env, read from config.xml on first use.
	 */
	public static synchronized ConfigManagerProvider getProviderInstance() {
		// After the switch, the leader and standalone instances are filled from config.xml by the
		// readXMLFile call; the member's proxy returns early and never reaches that cast.
		if (configManager == null) {
			switch (BaseClusterHelper.getClusterState()) {
				// A member reads no file, because calls on the proxy go to the main service's
				// instance.
				case MEMBER:
					return configManager = (ConfigManagerProvider) RPC.getProxy(ConfigManager.class, BaseClusterHelper.getMainServiceIP());
				case LEADER:
					configManager = new ConfigManager();
					// The leader's instance is what the members' proxies call into.
					RPC.registerSkeleton(configManager);
					break;
				default:
					configManager = new ConfigManager();
			}
			((ConfigManager) configManager).readXMLFile();
		}
		return configManager;
	}

	/**
	 * Synchronized on the class like getProviderInstance, so a reset cannot land while an instance
	 * is being created and read.
	 */
	private static synchronized void envChanged() {
		configManager = null;
	}

	public String fileName() {
		return "config.xml";
	}

	/**
	 * Hands the env the instance that getProviderInstance returns, which is created and read first
	 * if the env changed, rather than this object.
	 */
	public boolean writeResource() throws Exception {
		return FRContext.getCurrentEnv().writeResource(getProviderInstance());
	}

	public boolean isFitPaper() {
		return fitPaper;
	}

	public void setFitPaper(boolean set) {
		this.fitPaper = set;
	}

	public String getServerCharset() {
		return serverCharset;
	}

	public void setServerCharset(String encoding) {
		this.serverCharset = encoding;
	}

	public Level getServerLogLevel() {
		return serverLogLevel;
	}

	/**
	 * Also sets the level of the server logger.
	 */
	public void setServerLogLevel(Level level) {
		// Keeps the field and the live logger in step; readAttributes also goes through here, so
		// loading config.xml applies the level too.
		this.serverLogLevel = level;
		FRLogger.getLogger().setLogLevel(level);
	}

	public FArray getMailAddress4log() {
		return mailAddress4log;
	}

	public void setMailAddress4log(FArray v) {
		// Null becomes an empty array, so the getter never returns null after a set.
		this.mailAddress4log = v == null ? new FArray() : v;
	}

	/**
	 * Addresses separated by commas or semicolons.
	 */
	public void setMailAddress4log(String v) {
		// Splits on commas and semicolons, trims each piece and drops blank ones, so "a; b,,c"
		// gives [a, b, c] and null gives an empty array. writeXML joins the list with commas, so
		// after a save either separator comes back as a comma.
		List<String> list = new ArrayList<String>();
		if (v != null) {
			for (String address : v.split("[,;]")) {
				if (StringUtils.isNotBlank(address)) {
					list.add(address.trim());
				}
			}
		}
		this.mailAddress4log = new FArray(list.toArray(new String[list.size()]));
	}

	public LogConfig getLogConfig() {
		return logConfig;
	}

	/**
	 * Also makes it the log config in use.
	 */
	public void setLogConfig(LogConfig logConfig) {
		this.logConfig = logConfig;
		// readXML reaches this for a LogConfig child, so a loaded config is registered as well.
		LogConfig.registerLogConfig(logConfig);
	}

	public boolean isWriteShortCuts() {
		return writeShortCuts;
	}

	public void setWriteShortCuts(boolean b) {
		this.writeShortCuts = b;
	}

	public boolean isPopupFlashPrintSetting() {
		return popupFlashPrintSetting;
	}

	public boolean isPopupAppletPrintSetting() {
		return popupAppletPrintSetting;
	}

	public boolean isPopupPdfPrintSetting() {
		return popupPdfPrintSetting;
	}

	public void setPopupAppletPrintSetting(boolean b) {
		this.popupAppletPrintSetting = b;
	}

	public void setPopupFlashPrintSetting(boolean b) {
		this.popupFlashPrintSetting = b;
	}

	public void setPopupPdfPrintSetting(boolean b) {
		this.popupPdfPrintSetting = b;
	}

	public PrintAttrProvider getPrintAttr() {
		return printAttr;
	}

	public void setPrintAttr(PrintAttrProvider pt) {
		this.printAttr = pt;
	}

	public void setSupportGzip(boolean support) {
		this.supportGzip = support;
	}

	public boolean isSupportGzip() {
		return supportGzip;
	}

	public void setLicUseLock(boolean lock) {
		this.licUseLock = lock;
	}

	public boolean isLicUseLock() {
		return licUseLock;
	}

	/**
	 * A language code of GeneralContext.setLanguage; 0 follows the machine's locale.
	 */
	public void setServerLanguage(int language) {
		this.serverLanguage = language;
	}

	public int getServerLanguage() {
		return serverLanguage;
	}

	public boolean hasStyle() {
		return !styleMap.isEmpty();
	}

	public Iterator getStyleNameIterator() {
		// Iterates over a copy of the names, so putStyle or clearAllStyle during iteration cannot
		// disturb it, and the iterator's remove leaves the map alone.
		return new ArrayList<String>(styleMap.keySet()).iterator();
	}

	public Style getStyle(String styleName) {
		return styleMap.get(styleName);
	}

	public ReportFitAttrProvider getFitAttrProvider() {
		return fitAttrProvider;
	}

	public void setFitAttrProvider(ReportFitAttrProvider fitAttrProvider) {
		this.fitAttrProvider = fitAttrProvider;
	}

	public void putStyle(String styleName, Style style) {
		// writeXML saves only styles that are XMLable; others live in memory only.
		styleMap.put(styleName, style);
	}

	public void clearAllStyle() {
		styleMap.clear();
	}

	public String getResultSaverClassName() {
		return resultSaverClassName;
	}

	public EmailManager getEmailManager() {
		return emailManager;
	}

	public void setEmailManager(EmailManager emailManager) {
		this.emailManager = emailManager;
	}

	public JDBCDatabaseConnection getPlatformConnection() {
		return platformConnection;
	}

	public void setPlatformConnection(JDBCDatabaseConnection connection) {
		this.platformConnection = connection;
	}

	/**
	 * A null value removes the key. Values that are XMLable under a class key are saved.
	 */
	public void putGlobalAttribute(Object key, Object value) {
		// The key must not be null, because ConcurrentHashMap rejects null keys.
		if (value == null) {
			globalAttributes.remove(key);
		} else {
			globalAttributes.put(key, value);
		}
	}

	public Object getGlobalAttribute(Object key) {
		// Guarded because ConcurrentHashMap.get throws NullPointerException on a null key.
		return key == null ? null : globalAttributes.get(key);
	}

	public String getJbossWebappName() {
		return jbossWebappName;
	}

	public long getSessionDeadCheckTime() {
		return sessionDeadCheckTime;
	}

	public void setSessionDeadCheckTime(long l) {
		this.sessionDeadCheckTime = l;
	}

	public long getSessionDeadTime() {
		return sessionDeadTime;
	}

	public void setSessionDeadTime(long l) {
		this.sessionDeadTime = l;
	}

	public boolean isSendHeartBeat() {
		return sendHeartBeat;
	}

	public void setSendHeartBeat(boolean sendHeartBeat) {
		this.sendHeartBeat = sendHeartBeat;
	}

	public String getHyperlinkAddress() {
		return hyperlinkAddress;
	}

	public void setHyperlinkAddress(String hyperlinkAddress) {
		this.hyperlinkAddress = hyperlinkAddress;
	}

	public Parameter[] getGlobal_Parameters() {
		return globalParameters;
	}

	public void setGlobal_Parameters(Parameter[] params) {
		// Null becomes an empty array, so getGlobal_Parameters never returns null after a set.
		this.globalParameters = params == null ? new Parameter[0] : params;
	}

	public String getServletMapping() {
		return servletMapping;
	}

	public void setServletMapping(String servletMapping) {
		this.servletMapping = servletMapping;
	}

	public void setErrorTemplate(String errorTemplate) {
		this.errorTemplate = errorTemplate;
	}

	public String getErrorTemplate() {
		return errorTemplate;
	}

	public void setDownChromeFrameInLocal(boolean downLoad) {
		this.downChromeFrameInLocal = downLoad;
	}

	public boolean isDownChromeFrameInLocal() {
		return downChromeFrameInLocal;
	}

	public void setIncludeString(boolean includeString) {
		this.includeString = includeString;
	}

	public boolean isIncludeString() {
		return includeString;
	}

	/**
	 * The flashInstallPath setting, or else the installer served by the report servlet.
	 */
	public String getFlashInstallPath(Repository repository) {
		// When the setting is not blank it is used as it is. Otherwise a servlet URL of
		// /app/ReportServer, for example, gives
		// /app/ReportServer?op=resource&resource=/com/fr/web/core/flash/install_flash_player.exe,
		// so repository must be non-null in that case.
		if (StringUtils.isNotBlank(flashInstallPath)) {
			return flashInstallPath;
		}
		return repository.getServletURL() + "?op=resource&resource=/com/fr/web/core/flash/install_flash_player.exe";
	}

	public FRLogCleanAttr getLogCleanAttr() {
		return logCleanAttr;
	}

	public void setLogCleanAttr(FRLogCleanAttr logCleanAttr) {
		this.logCleanAttr = logCleanAttr;
	}

	/**
	 * Called with the root's attributes and then once per child element. Each branch reads its own
	 * element, and unknown tags are passed over.
	 */
	public void readXML(XMLableReader reader) {
		if (reader.isAttr()) {
			readAttributes(reader);
		} else if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			// Goes through setLogConfig so the loaded config is also registered as the one in use.
			if (LogConfig.XML_TAG.equals(tagName)) {
				LogConfig config = new LogConfig();
				reader.readXMLObject(config);
				setLogConfig(config);
			} else if ("LogCleanAttr".equals(tagName)) {
				FRLogCleanAttr attr = new FRLogCleanAttr();
				reader.readXMLObject(attr);
				// Assigned directly, unlike LogConfig, so loading changes nothing beyond the
				// field.
				logCleanAttr = attr;
			} else if ("Parameters".equals(tagName)) {
				// Replaces the whole array; an empty Parameters element gives a zero-length array.
				globalParameters = BaseXMLUtils.readParameters(reader);
			} else if ("NamedStyle".equals(tagName)) {
				// The style comes from the element's Value child. A missing name, or a value that
				// is not a Style, is dropped without a message.
				String name = reader.getAttrAsString("name", null);
				Object style = readValue(reader);
				if (name != null && style instanceof Style) {
					styleMap.put(name, (Style) style);
				}
			} else if ("PrintAttr".equals(tagName)) {
				// These four objects are rebuilt from the element that writeObject wrote. When an
				// element is absent, the field keeps its previous value.
				printAttr = (PrintAttrProvider) GeneralXMLTools.readXMLable(reader);
			} else if ("ReportFitAttr".equals(tagName)) {
				fitAttrProvider = (ReportFitAttrProvider) GeneralXMLTools.readXMLable(reader);
			} else if ("EmailManager".equals(tagName)) {
				emailManager = (EmailManager) GeneralXMLTools.readXMLable(reader);
			} else if ("PlatformConnection".equals(tagName)) {
				platformConnection = (JDBCDatabaseConnection) GeneralXMLTools.readXMLable(reader);
			} else if ("GlobalAttribute".equals(tagName)) {
				readGlobalAttribute(reader);
			}
		}
	}

	/**
	 * Each attribute falls back to the same default as its field initializer, so re-reading a file
	 * that lacks an attribute resets that setting. serverLogLevel is the exception: the current
	 * level stays when it is absent.
	 */
	private void readAttributes(XMLableReader reader) {
		fitPaper = reader.getAttrAsBoolean("fitPaper", false);
		serverCharset = reader.getAttrAsString("serverCharset", "UTF-8");
		String level = reader.getAttrAsString("serverLogLevel", null);
		if (level != null) {
			// Level.parse accepts a level name such as SEVERE or a number. Anything else throws
			// IllegalArgumentException, which is logged, and the previous level is kept.
			try {
				setServerLogLevel(Level.parse(level));
			} catch (IllegalArgumentException e) {
				FRLogger.getLogger().error(e.getMessage(), e);
			}
		}
		// A missing attribute passes null, which gives an empty address list.
		setMailAddress4log(reader.getAttrAsString("mailAddress4log", null));
		writeShortCuts = reader.getAttrAsBoolean("writeShortCuts", true);
		popupFlashPrintSetting = reader.getAttrAsBoolean("popupFlashPrintSetting", false);
		popupAppletPrintSetting = reader.getAttrAsBoolean("popupAppletPrintSetting", false);
		popupPdfPrintSetting = reader.getAttrAsBoolean("popupPdfPrintSetting", false);
		supportGzip = reader.getAttrAsBoolean("supportGzip", false);
		licUseLock = reader.getAttrAsBoolean("licUseLock", false);
		serverLanguage = reader.getAttrAsInt("serverLanguage", 0);
		resultSaverClassName = reader.getAttrAsString("resultSaverClassName", null);
		jbossWebappName = reader.getAttrAsString("jbossWebappName", null);
		sessionDeadCheckTime = reader.getAttrAsLong("sessionDeadCheckTime", DEFAULT_SESSION_DEAD_CHECK_TIME);
		sessionDeadTime = reader.getAttrAsLong("sessionDeadTime", DEFAULT_SESSION_DEAD_TIME);
		sendHeartBeat = reader.getAttrAsBoolean("sendHeartBeat", true);
		hyperlinkAddress = reader.getAttrAsString("hyperlinkAddress", null);
		servletMapping = reader.getAttrAsString("servletMapping", "ReportServer");
		errorTemplate = reader.getAttrAsString("errorTemplate", null);
		downChromeFrameInLocal = reader.getAttrAsBoolean("downChromeFrameInLocal", false);
		includeString = reader.getAttrAsBoolean("includeString", false);
		flashInstallPath = reader.getAttrAsString("flashInstallPath", null);
	}

	/**
	 * A GlobalAttribute element holds the class name of its key and the value as a Value child.
	 */
	private void readGlobalAttribute(XMLableReader reader) {
		// The key is stored as the loaded Class, not as its name, so lookups must use the Class
		// object. A key or value that is missing adds nothing, and a class that cannot be loaded
		// is logged and its attribute dropped.
		String key = reader.getAttrAsString("key", null);
		Object value = readValue(reader);
		try {
			if (key != null && value != null) {
				globalAttributes.put(GeneralUtils.classForName(key), value);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage(), e);
		}
	}

	/**
	 * The XMLable held by the Value child of the current element.
	 */
	private static Object readValue(XMLableReader reader) {
		// A one-element array lets the anonymous reader hand its result out. With several Value
		// children the last one wins, and with none the result is null.
		final Object[] value = new Object[1];
		reader.readXMLObject(new XMLReadable() {
			public void readXML(XMLableReader reader) {
				if (reader.isChildNode() && "Value".equals(reader.getTagName())) {
					value[0] = GeneralXMLTools.readXMLable(reader);
				}
			}
		});
		return value[0];
	}

	public void writeXML(XMLPrintWriter writer) {
		// Attribute names and defaults here mirror readAttributes, and an attribute added to one
		// must be added to the other. mailAddress4log is saved comma-joined, which
		// setMailAddress4log(String) splits back.
		writer.startTAG(XML_TAG)
				.attr("fitPaper", fitPaper)
				.attr("serverCharset", serverCharset)
				.attr("serverLogLevel", serverLogLevel == null ? null : serverLogLevel.getName())
				.attr("mailAddress4log", StringUtils.join(",", toStrings(mailAddress4log)))
				.attr("writeShortCuts", writeShortCuts)
				.attr("popupFlashPrintSetting", popupFlashPrintSetting)
				.attr("popupAppletPrintSetting", popupAppletPrintSetting)
				.attr("popupPdfPrintSetting", popupPdfPrintSetting)
				.attr("supportGzip", supportGzip)
				.attr("licUseLock", licUseLock)
				.attr("serverLanguage", serverLanguage)
				.attr("resultSaverClassName", resultSaverClassName)
				.attr("jbossWebappName", jbossWebappName)
				.attr("sessionDeadCheckTime", sessionDeadCheckTime)
				.attr("sessionDeadTime", sessionDeadTime)
				.attr("sendHeartBeat", sendHeartBeat)
				.attr("hyperlinkAddress", hyperlinkAddress)
				.attr("servletMapping", servletMapping)
				.attr("errorTemplate", errorTemplate)
				.attr("downChromeFrameInLocal", downChromeFrameInLocal)
				.attr("includeString", includeString)
				.attr("flashInstallPath", flashInstallPath);
		if (logConfig != null) {
			// LogConfig writes its own element, which readXML recognises by LogConfig.XML_TAG.
			logConfig.writeXML(writer);
		}
		if (logCleanAttr != null) {
			// Wrapped in a LogCleanAttr tag because readXML matches that name before handing the
			// element to FRLogCleanAttr.
			writer.startTAG("LogCleanAttr");
			logCleanAttr.writeXML(writer);
			writer.end();
		}
		// Written as the Parameters element that BaseXMLUtils.readParameters reads back.
		StableXMLUtils.writeParameters(writer, globalParameters);
		for (Map.Entry<String, Style> entry : styleMap.entrySet()) {
			// Each XMLable style gets a NamedStyle element with a Value child, the shape that
			// readValue expects.
			if (entry.getValue() instanceof XMLable) {
				writer.startTAG("NamedStyle").attr("name", entry.getKey());
				GeneralXMLTools.writeXMLable(writer, (XMLable) entry.getValue(), "Value");
				writer.end();
			}
		}
		// writeObject skips null and non-XMLable objects, so such a setting has no element.
		writeObject(writer, printAttr, "PrintAttr");
		writeObject(writer, fitAttrProvider, "ReportFitAttr");
		writeObject(writer, emailManager, "EmailManager");
		writeObject(writer, platformConnection, "PlatformConnection");
		for (Map.Entry<Object, Object> entry : globalAttributes.entrySet()) {
			// Only Class keys can be restored, because readGlobalAttribute loads the key by class
			// name; other keys stay in memory only.
			if (entry.getKey() instanceof Class && entry.getValue() instanceof XMLable) {
				writer.startTAG("GlobalAttribute").attr("key", ((Class) entry.getKey()).getName());
				GeneralXMLTools.writeXMLable(writer, (XMLable) entry.getValue(), "Value");
				writer.end();
			}
		}
		// Closes the ReportServerParameter element opened at the start.
		writer.end();
	}

	/**
	 * Writes obj as the tag (with its class name) when it is XMLable.
	 */
	private static void writeObject(XMLPrintWriter writer, Object obj, String tag) {
		if (obj instanceof XMLable) {
			GeneralXMLTools.writeXMLable(writer, (XMLable) obj, tag);
		}
	}

	/**
	 * Null gives an empty array; each element is turned into text through
	 * GeneralUtils.objectToString.
	 */
	private static String[] toStrings(FArray array) {
		if (array == null) {
			return new String[0];
		}
		Object[] objects = array.asObjects();
		String[] result = new String[objects.length];
		for (int i = 0; i < objects.length; i++) {
			result[i] = GeneralUtils.objectToString(objects[i]);
		}
		return result;
	}
}
