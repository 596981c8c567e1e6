/*
 * Collects plugin extensions declared in extra.xml (service classes, XML file managers, request
 * interceptors keyed by op/cmd/pid, formula definitions and locale finders) and answers lookups
 * for them. A synchronized lazy singleton is created and filled through readXMLFile. An
 * environment-change listener nulls that singleton, so the next getInstance builds and reads a
 * fresh one. readXML sends each child tag to its own add method and hands any other tag to the
 * inherited readStandard, which may call back into readSpecific for LocaleFinder. Interceptor
 * lookups pick the entry with the highest layerIndex, the same rule the base class applies to
 * immutables.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.file.DefaultClusterServerProcessor;
import com.fr.general.GeneralContext;
import com.fr.general.GeneralUtils;
import com.fr.general.Inter;
import com.fr.record.FunctionRecorderManager;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StableUtils;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.file.XMLFileManagerProvider;
import com.fr.stable.fun.Authorize;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.fun.FunctionProcessor;
import com.fr.stable.fun.Level;
import com.fr.stable.fun.LocaleFinder;
import com.fr.stable.fun.RequestInterceptor;
import com.fr.stable.fun.Service;
import com.fr.stable.plugin.ExtraClassManagerProvider;
import com.fr.stable.plugin.PluginSimplify;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 主要是一些 服务类(Service), 提供从外部扩展的文件管理器(XMLFileManagerProvider), 处理请求的接口(RequestInterceptor)
 * 及公式类(FunctionDef)等在fine提供的扩展点不足以实现的功能.
 */
public class ExtraClassManager extends ExtraXMLFileManager implements ExtraClassManagerProvider {
	static {
		// Registered once when the class is initialized, so every later environment change drops
		// the cached manager.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				ExtraClassManager.envChanged();
			}
		});
	}

	/**
	 * Guarded by the class lock through the synchronized getInstance and envChanged.
	 */
	private static ExtraClassManager classManager;

	/**
	 * @return 返回管理器实例
	 */
	public static synchronized ExtraClassManager getInstance() {
		if (classManager == null) {
			classManager = new ExtraClassManager();
			// readXMLFile runs before the instance is returned, so callers never see an unfilled
			// manager.
			classManager.readXMLFile();
		}

		return classManager;
	}

	/**
	 * 环境发生变化,释放对象
	 */
	private static synchronized void envChanged() {
		// Only drops the reference; the old instance's registries are not cleared, and holders of
		// it keep using them.
		classManager = null;
	}

	/**
	 * Created eagerly, unlike the three fields below, which stay null until their first add and
	 * are checked for null by their getters.
	 */
	private Set<Service> services = new HashSet<Service>();
	private Set<XMLFileManagerProvider> xmlFileManagers = null;
	/**
	 * The outer key is op/cmd/pid; the inner map is keyed by each interceptor's layerIndex, so two
	 * interceptors with the same layer for one key cannot coexist.
	 */
	private Map<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>> hackActionMap = null;
	private Set<FunctionDef> functions = null;

	public Service[] getServices() {
		return services.toArray(new Service[services.size()]);
	}

	/**
	 * 添加Service.
	 *
	 * @param className className.
	 */
	private void addService(String className) {
		// Blank class names are skipped silently. Load or instantiation failures, including a
		// class that is not a Service, are only logged, so a bad entry does not stop the rest of
		// the file.
		if (!StringUtils.isBlank(className)) {
			try {
				// Resolved through GeneralUtils.classForName and a no-argument constructor,
				// whereas addXMLFileManager uses the shared plugin loader and
				// StableUtils.getInstance.
				Class clazz = GeneralUtils.classForName(className);
				services.add((Service) clazz.newInstance());
			} catch (Exception ex) {
				recordClassLoadError(className);
			}
		}
	}

	public XMLFileManagerProvider[] getXmlFileManagers() {
		// Returns an empty array rather than null before any manager has been added.
		return xmlFileManagers == null ? new XMLFileManagerProvider[0] : xmlFileManagers.toArray(new XMLFileManagerProvider[xmlFileManagers.size()]);
	}

	/**
	 * 添加XMLFileManager.
	 *
	 * @param className className.
	 */
	public void addXMLFileManager(final String className, PluginSimplify pluginSimplify) {
		if (xmlFileManagers == null) {
			xmlFileManagers = new HashSet();
		}

		try {
			Class<?> clazz = loader.loadClass(className);
			// Classes carrying @Authorize are registered as paid with the license manager before
			// they are instantiated.
			Authorize authorize = clazz.getAnnotation(Authorize.class);
			if (authorize != null) {
				PluginLicenseManager.getInstance().registerPaid(authorize, pluginSimplify);
			}
			XMLFileManagerProvider instance = (XMLFileManagerProvider) StableUtils.getInstance(clazz);
			xmlFileManagers.add(instance);
		} catch (Exception ex) {
			recordClassLoadError(className);
		}
	}

	public FunctionProcessor getFunctionProcessor() {
		return FunctionRecorderManager.getInstance();
	}

	public void addLocaleFinder(Level proxyObject, PluginSimplify pluginSimplify) throws Exception {
		// Throws PluginInvalidLevelException when the plugin targets a newer API level than level
		// 1; the locale is loaded only after this check passes.
		validAPILevel(proxyObject, 1, pluginSimplify.getPluginName());
		LocaleFinder localeFinder = (LocaleFinder) proxyObject;
		Inter.loadLanguageFromPlugin(localeFinder);
		StableFactory.registerLocaleFile(new String[]{localeFinder.find()});
	}


	public RequestCMDReceiver getActionCMD(String op, String cmd) {
		// Empty pid and the base RequestCMDReceiver type mean any receiver registered for op/cmd
		// with empty pid matches.
		return getActionCMD(op, cmd, "");
	}

	public RequestCMDReceiver getActionCMD(String op, String cmd, String pid) {
		return getActionCMD(op, cmd, pid, RequestCMDReceiver.class);
	}

	public <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, Class<T> requestHandlerClazz) {
		return getActionCMD(op, cmd, "", requestHandlerClazz);
	}

	public <T extends RequestCMDReceiver> T getActionCMD(String op, String cmd, String pid, Class<T> requestHandlerClazz) {
		// Blank op or cmd, no registrations at all, or no entry for the key each yield null.
		if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
			return null;
		}
		if (hackActionMap == null) {
			return null;
		}
		RequestInterceptor.ActionKey actionKey = RequestInterceptor.ActionKey.create(op, cmd, pid);
		Map<Integer, RequestInterceptor> map = hackActionMap.get(actionKey);
		if (map == null) {
			return null;
		}
		RequestInterceptor interceptor = null;
		// Keeps the interceptor with the largest layerIndex. For example, entries with layers 1
		// and 3 give the layer-3 one. Since the map is keyed by layer, ties cannot occur.
		for (Map.Entry<Integer, RequestInterceptor> entry : map.entrySet()) {
			if (interceptor == null) {
				interceptor = entry.getValue();
			} else {
				if (interceptor.layerIndex() < entry.getValue().layerIndex()) {
					interceptor = entry.getValue();
				}
			}
		}
		// If the top-layer interceptor is not of the requested type, null is returned; lower
		// layers are not tried.
		if (interceptor == null || !StableUtils.objectInstanceOf(interceptor, requestHandlerClazz)) {
			return null;
		}

		return (T) interceptor;
	}

	/**
	 * 给对应的cmd增加挂接actionCmd
	 *
	 * @param op
	 * @param cmd
	 * @param pid
	 * @param actionClazz
	 */
	public void addHackActionCMD(String op, String cmd, String pid, String actionClazz) {
		// Blank op or cmd is ignored before any map is created.
		if (StringUtils.isBlank(op) || StringUtils.isBlank(cmd)) {
			return;
		}
		if (hackActionMap == null) {
			hackActionMap = new HashMap<RequestInterceptor.ActionKey, Map<Integer, RequestInterceptor>>();
		}
		RequestInterceptor.ActionKey actionKey = RequestInterceptor.ActionKey.create(op, cmd, pid);
		Map<Integer, RequestInterceptor> map = hackActionMap.get(actionKey);
		if (map == null) {
			map = new HashMap<Integer, RequestInterceptor>();
			// The inner map is stored before the class is loaded, so a failed load still leaves an
			// empty entry, which getActionCMD treats as "no interceptor".
			hackActionMap.put(actionKey, map);
		}
		try {
			Class<RequestInterceptor> hackActionClazz = (Class<RequestInterceptor>) GeneralUtils.classForName(actionClazz);
			RequestInterceptor interceptor = hackActionClazz.newInstance();
			// Registering another interceptor with the same layerIndex for the same key replaces
			// the earlier one.
			map.put(interceptor.layerIndex(), interceptor);
		} catch (Exception ex) {
			recordClassLoadError(actionClazz);
		}
	}

	/**
	 * 获取公式定义类
	 *
	 * @return 公式定义类 FunctionDef[]
	 */
	public FunctionDef[] getFunctionDef() {
		// Returns an empty array until the first formula is added.
		if (functions == null) {
			return new FunctionDef[0];
		}

		return functions.toArray(new FunctionDef[functions.size()]);
	}

	/**
	 * 添加公式
	 *
	 * @param name          名字
	 * @param description   描述
	 * @param functionClass 类名
	 */
	public void addFunctionDef(String name, String description, String functionClass) {
		// Both name and class must be non-blank; the description may be empty. Duplicates are
		// collapsed by the set according to FunctionDef equality.
		if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(functionClass)) {
			if (functions == null) {
				functions = new HashSet();
			}
			functions.add(new FunctionDef(name, description, functionClass));
		}
	}

	private void recordClassLoadError(String className) {
		FRContext.getLogger().error("Error to load:" + className);
	}

	@Override
	public String fileName() {
		// Names the file this manager reads its extension declarations from.
		return "extra.xml";
	}

	@Override
	public void readXML(XMLableReader reader) {
		// Plain XML reads carry no tag list and the NULL plugin placeholder.
		readXML(reader, null, PluginSimplify.NULL);
	}

	@Override
	public void readXML(XMLableReader reader, List<String> tagList, PluginSimplify pluginSimplify) {
		// Only child nodes are handled. The tag is recorded in tagList before the class attribute
		// is checked, so tags without a class still appear there.
		if (reader.isChildNode()) {
			String tagName = reader.getTagName();
			if (StringUtils.isEmpty(tagName)) {
				return;
			}
			if (tagList != null) {
				tagList.add(tagName);
			}

			String classname = reader.getAttrAsString("class", StringUtils.EMPTY);
			if (StringUtils.isEmpty(classname)) {
				return;
			}

			if (tagName.equals("XMLFileManagerProvider")) {
				addXMLFileManager(classname, pluginSimplify);
			} else if (tagName.equals("WebService")) {
				addService(classname);
			} else if (tagName.equals("RequestInterceptor") || tagName.equals("ActionCMD")) {
				// RequestInterceptor and ActionCMD are two tag names for the same registration;
				// missing op, cmd or pid attributes become empty strings.
				addHackActionCMD(reader.getAttrAsString("op", StringUtils.EMPTY), reader.getAttrAsString("cmd", StringUtils.EMPTY), reader.getAttrAsString("pid", StringUtils.EMPTY), classname);
			} else if (tagName.equals("FunctionDefineProvider")) {
				addFunctionDef(reader.getAttrAsString("name", StringUtils.EMPTY),
						reader.getAttrAsString("description", StringUtils.EMPTY), classname);
			} else {
				// Every other tag goes through the generic path: load, proxy, then Mutable,
				// Immutable or readSpecific.
				readStandard(tagName, classname, pluginSimplify, reader);
			}
		}
	}

	@Override
	protected void readSpecific(String tagName, Level proxyObject, PluginSimplify pluginSimplify, XMLableReader reader) throws Exception {
		// Reached only for proxied objects that are neither Mutable nor Immutable; any other tag
		// name is ignored.
		if (tagName.equals("LocaleFinder")) {
			addLocaleFinder(proxyObject, pluginSimplify);
		}
	}

	@Override
	public void writeXML(XMLPrintWriter writer) {
		// Writes only an empty root tag; the registered extensions are not written back.
		writer.startTAG("ExtraClassManager");
		writer.end();
	}

	/**
	 * 获取集群处理器
	 *
	 * @return ClusterServerProcessor
	 * @see com.fr.plugin.ExtraClassManager#getSingle(String)
	 * @see com.fr.stable.fun.ClusterServerProcessor
	 */
	@Deprecated
	public ClusterServerProcessor getClusterServerProcessor() {
		// Reads through the static singleton field and falls back to a new
		// DefaultClusterServerProcessor when no plugin supplied one.
		return classManager.getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);
	}

}
