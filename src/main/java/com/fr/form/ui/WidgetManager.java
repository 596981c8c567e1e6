/*
 * Keeps one registry of named widget configurations for the process, loaded from widgets.xml and
 * held in an insertion-ordered ListMap next to an icon manager. getProviderInstance builds the
 * instance lazily. A cluster member gets an RPC proxy to the main server, a leader creates a local
 * instance and registers it as an RPC skeleton, and any other node just creates a local one.
 * Non-members then load the file. An environment change nulls the singleton so the next lookup
 * rebuilds it, and readFromInputStream swaps in a freshly parsed instance and writes it to the
 * current environment.
 */
package com.fr.form.ui;

import com.fr.base.FRContext;
import com.fr.base.IconManager;
import com.fr.cluster.rpc.RPC;
import com.fr.file.BaseClusterHelper;
import com.fr.file.XMLFileManager;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.ListMap;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.Iterator;

/**
 * <p>
 * Widget的配置管理器
 * 实现单例,使之在对象都有一份
 */
public class WidgetManager extends XMLFileManager implements XMLable, WidgetManagerProvider {

	private static WidgetManagerProvider widgetManager = null;

	static {
		// Resetting here means configuration from a previous environment is not served again; the
		// next getProviderInstance call rebuilds it.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				WidgetManager.envChanged();
			}
		});
	}

	public synchronized static WidgetManager getInstance() {
		return (WidgetManager) getProviderInstance();
	}

	public static WidgetManagerProvider getProviderInstance() {
		if (widgetManager == null) {
			// isClusterMember assigns widgetManager in every branch, so the field is set before
			// readXMLFile runs; a member's proxy skips the local file read.
			if (!isClusterMember()) {
				widgetManager.readXMLFile();
			}
		}
		return widgetManager;
	}

	private synchronized static boolean isClusterMember() {
		switch (BaseClusterHelper.getClusterState()) {
			case MEMBER:
				String mainIp = BaseClusterHelper.getMainServiceIP();
				// A member routes calls to the instance on the main service through RPC.
				widgetManager = (WidgetManagerProvider) RPC.getProxy(WidgetManager.class, mainIp);
				return true;
			case LEADER:
				widgetManager = new WidgetManager();
				RPC.registerSkeleton(widgetManager);
				return false;
			default:
				widgetManager = new WidgetManager();
				return false;
		}
	}

	@Override
	public void readFromInputStream(InputStream inputStream) throws Exception {
		// The new instance is assigned only after parsing succeeds, so if parsing throws, the
		// previous singleton stays in place.
		WidgetManager manager = new WidgetManager();
		XMLTools.readInputStreamXML(manager, inputStream);
		widgetManager = manager;
		FRContext.getCurrentEnv().writeResource(widgetManager);
	}

	private synchronized static void envChanged() {
		widgetManager = null;
	}

	/*
	 *私有构造方法
	 */
	private WidgetManager() {
		super();
	}

	public String fileName() {
		return "widgets.xml";
	}

	/**
	 * <p>
	 * 得到所有WidgetConfig对应名称
	 *
	 * @return Widget名称的迭代器
	 */
	public Iterator getWidgetConfigNameIterator() {
		return this.nameWidgetConfigMap.keySet().iterator();
	}

	/**
	 * <p>
	 * 根据名称得到WidgetConfigName对应的WidgetConfig
	 *
	 * @param name WidgetConfig的名字
	 * @return WidgetConfig对应Widget的配置文件
	 */
	private WidgetConfig getStoredWidgetConfig(String name) {
		return (WidgetConfig) this.nameWidgetConfigMap.get(name);
	}

	/**
	 * 设置图标管理器.
	 * @param iconManager 图标管理器
	 */
	private void setIconManager(IconManager iconManager) {
		this.iconManager = iconManager;
	}

	/**
	 * 获取图标管理器单例.
	 * @return 图标管理器
	 */
	public IconManager getIconManager() {
		// Each call replaces the field with the global IconManager, so a value stored earlier by
		// setIconManager or readXML is not kept.
		iconManager = IconManager.getIconManager();
		return this.iconManager;
	}

	/**
	 * <p>
	 * 根据名称得到WidgetConfigName对应的WidgetConfig的克隆
	 *
	 * @param name WidgetConfig的名字
	 * @return WidgetConfig对应Widget的配置文件
	 */
	public WidgetConfig getWidgetConfig(String name) {
		WidgetConfig config = this.getStoredWidgetConfig(name);
		try {
			// Callers get a clone, so their edits leave the stored config unchanged until they
			// pass it back to putWidgetConfig; if cloning fails, the error is logged and null is
			// returned.
			return config == null ? null : (WidgetConfig) config.clone();
		} catch (CloneNotSupportedException e) {
			FRContext.getLogger().error(e.getMessage(), e);
		}
		return null;
	}

	/**
	 * <p>
	 * 保存Widget的配置，配置为空时删除
	 *
	 * @param name   Widget的名字
	 * @param config WidgetConfig对应Widget的配置文件
	 */
	public void putWidgetConfig(String name, WidgetConfig config) {
		// A null config means delete, so this path never stores a null value.
		if (config == null) {
			this.nameWidgetConfigMap.remove(name);
			return;
		}
		this.nameWidgetConfigMap.put(name, config);
	}

	/**
	 * <p>
	 *
	 * @param name   Widget的名字
	 * @param newName Widget的新的名字
	 * @return 重命名是否成功
	 */
	public boolean renameWidgetConfig(String name, String newName) {
		// Returns false when name is absent or newName already exists, so an existing config is
		// never overwritten. Otherwise the old key's index and value are passed to ListMap.put
		// under newName.
		if(this.nameWidgetConfigMap.containsKey(name) && !this.nameWidgetConfigMap.containsKey(newName)) {
			int index = this.nameWidgetConfigMap.indexOf(name);
			this.nameWidgetConfigMap.put(index, newName, this.nameWidgetConfigMap.get(name));
			return true;
		}
		return false;
	}
	
	/**
	 * <p>
	 * 删除某个Widget的配置文件
	 *
	 * @param name Widget的名字
	 */
	public void removeWidgetConfig(String name) {
		this.nameWidgetConfigMap.remove(name);
	}

	/**
	 * <p>
	 * 清除所有Widget配置文件
	 */
	public void clearAllWidgetConfig() {
		this.nameWidgetConfigMap.clear();
	}

	/**
	 * 读取标签
	 *
	 * @param reader 读取
	 */
	@Override
	public void readXML(XMLableReader reader) {
		// The root element's attributes are read before its children, so the map is emptied before
		// any WidgetConfig is read and a re-read does not merge with old entries.
		if (reader.isAttr()) {
			this.clearAllWidgetConfig();
		}
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			String temp = "";
			if (tagName.equals("XMLVersion")) {
				// xml文件版本以及格式
				if ((temp = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(temp);
				}
			} else if ("WidgetConfigMap".equals(tagName)) {
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						if (reader.isChildNode() && reader.getTagName().equals("WidgetConfig")) {
							String name = null;
							WidgetConfig config = null;
							String attrValue;
							// A WidgetConfig element without a name attribute is skipped, and a
							// null result from WidgetXmlUtils is not stored.
							if ((attrValue = reader.getAttrAsString("name", null)) != null) {
								name = attrValue;
							}
							if (name == null) {
								return;
							}
							config = WidgetXmlUtils.readXMLWidgetConfig(reader);
							if (config != null) {
								WidgetManager.this.putWidgetConfig(name, config);
							}
						}
					}
				});
			} else if ("IM".equals(tagName)) {
				this.iconManager = IconManager.getIconManager();
				reader.readXMLObject(iconManager);
			}
		}
	}

	/**
	 * 写入标签
	 *
	 * @param writer 输出流
	 */
	@Override
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG(XML_TAG);
		Iterator<String> configKeyIt = getWidgetConfigNameIterator();
		// WidgetConfigMap is written only when at least one name exists; entries whose stored
		// value is null are left out.
		if (configKeyIt.hasNext()) {
			writer.startTAG("WidgetConfigMap");
			while (configKeyIt.hasNext()) {
				String name = configKeyIt.next();
				WidgetConfig configes = getStoredWidgetConfig(name);
				if (configes == null) {
					continue;
				}
				WidgetXmlUtils.writeXMLWidgetConfig(writer, configes, name);
			}
			writer.end();
		}
		// The IM element is written only after iconManager has been set by readXML or
		// getIconManager.
		if (this.iconManager != null) {
			this.iconManager.writeXML(writer);
		}
		writer.end();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public static final String XML_TAG = "WidgetManager";

	private ListMap nameWidgetConfigMap = new ListMap();

	private IconManager iconManager = null;

	@Override
	public boolean writeResource() throws Exception {
		// Writes the current singleton rather than this object; the two differ when this instance
		// has since been replaced.
		return FRContext.getCurrentEnv().writeResource(getProviderInstance());
	}

	/**
	 * 重置并重新获取管理器实例
	 */
	public static void reinit() {
		// Clearing first forces getProviderInstance to rebuild the singleton, rereading the file
		// or fetching a proxy on a cluster member.
		envChanged();
		getProviderInstance();
	}
}
