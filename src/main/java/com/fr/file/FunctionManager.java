/*
 * Keeps the list of formula function definitions loaded from functions.xml behind a synchronized
 * lazy singleton whose kind depends on the cluster state. A cluster member gets an RPC proxy to
 * the main service instead of a local copy. A leader builds a local instance, registers it as an
 * RPC skeleton and reads the file, and any other state just builds and reads locally. An
 * environment change clears the singleton so the next access rebuilds it. readXML and writeXML map
 * the list to and from nested FunctionDefList and FunctionDef elements.
 */
package com.fr.file;

import com.fr.cluster.rpc.RPC;
import com.fr.cluster.stable.ClusterState;
import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.script.FunctionDef;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 管理函数
 */
public class FunctionManager extends XMLFileManager implements FunctionManagerProvider {
	private static FunctionManagerProvider functionManager = null;

	private List<FunctionDef> functionDefList = new ArrayList<FunctionDef>();

	static {
		// Registered once per class load; envChanged only nulls the field, so the rebuild waits
		// until the next getProviderInstance call.
		GeneralContext.addEnvChangedListener(new EnvChangedListener() {
			public void envChanged() {
				FunctionManager.envChanged();
			}
		});
	}

	/**
	 * @return 函数管理器
	 */
	public synchronized static FunctionManager getInstance() {
		return (FunctionManager)getProviderInstance();
	}

	public synchronized static FunctionManagerProvider getProviderInstance() {
		if (functionManager == null) {
			// isClusterMember also assigns functionManager in every branch, which is why
			// readXMLFile can be called on it right after.
			if (isClusterMember()) {
				// A member returns the RPC proxy without reading any local file.
				return functionManager;
			}
			functionManager.readXMLFile();
		}
		return functionManager;
	}

	private synchronized static boolean isClusterMember() {
		ClusterState state = BaseClusterHelper.getClusterState();
		switch(state) {
			case MEMBER :
				String host = BaseClusterHelper.getMainServiceIP();
				// The proxy targets the main service IP, so calls on it run against the main
				// node's list.
				functionManager = (FunctionManagerProvider)RPC.getProxy(FunctionManager.class, host);
				return true;
			case LEADER :
				functionManager = new FunctionManager();
				// Registered before the file is read, so the skeleton is the same object that
				// readXMLFile then fills.
				RPC.registerSkeleton(functionManager);
				return false;
			default :
				functionManager = new FunctionManager();
				return false;
		}
	}

	private FunctionManager() {
	}

	//functions.xml
	public String fileName() {
		return "functions.xml";
	}

	/**
	 * 添加函数定义
	 * @param fd 函数定义
	 */
	public void addFunctionDef(FunctionDef fd) {
		this.functionDefList.add(fd);
	}

	/**
	 * @return 函数定义长度
	 */
	public int getFunctionDefCount() {
		return this.functionDefList.size();
	}

	/**
	 * @param n 第n个函数定义
	 * @return 函数
	 */
	public FunctionDef getFunctionDef(int n) {
		return this.functionDefList.get(n);
	}

	/**
	 * @param n 第n个函数定义
	 */
	public void removeFunctionDef(int n) {
		this.functionDefList.remove(n);
	}

	/**
	 * 清除所有函数定义
	 */
	public void clearAllFunctionDef() {
		this.functionDefList.clear();
	}

	public void readXML(XMLableReader reader) {
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			final FunctionManager functionManager = this;
			if (tag.equals("XMLVersion")) {
				String xmlVersion = "";
				if ((xmlVersion = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(xmlVersion);
				}
			} else if (tag.equals("FunctionDefList")) { // FunctionDefList
				reader.readXMLObject(new XMLReadable() {
					public void readXML(XMLableReader reader) {
						final XMLableReader xmlReader = reader;
						if ("FunctionDef".equals(xmlReader.getTagName())) { //FunctionDef
							final FunctionDef functionDef = new FunctionDef();
							// Added before its children are read; the nested reader fills name,
							// description and class on this same object afterwards.
							functionManager.functionDefList.add(functionDef);

							String name;
							if ((name = xmlReader.getAttrAsString("name", null)) != null) {
								functionDef.setName(name);
							}
							xmlReader.readXMLObject(new XMLReadable() {
								public void readXML(XMLableReader reader) {
									if (reader.isChildNode()) {
										String cn = reader.getTagName();
										if ("Description".equals(cn)) { // Description
											String description;
											if ((description = reader.getElementValue()) != null) {
												functionDef.setDescription(description);
											}
										} else if ("Class".equals(cn)) { // Class
											String className;
											// The class name is the className attribute of the
											// Class element, not its text.
											if ((className = reader.getAttrAsString("className", null)) != null) {
												functionDef.setClassName(className);
											}
										}
									}
								}
							});
						}
					}
				});
			}
		}
	}

	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("FunctionManager");
		// An empty list writes a bare FunctionManager element with no FunctionDefList; null
		// entries are skipped.
		if (this.functionDefList != null && this.functionDefList.size() > 0) {
			writer.startTAG("FunctionDefList");
			for (int i = 0; i < this.functionDefList.size(); i++) {
				FunctionDef fd = this.functionDefList.get(i);
				if (fd != null) {
					writer.startTAG("FunctionDef")
						.attr("name", fd.getName())
						.startTAG("Class")
						.attr("className", fd.getClassName())
						.end()
						.startTAG("Description")
						.textNode(fd.getDescription())
						.end()
						.end();
				}
			}
			writer.end(); // end of FunctionDefList
		}
		writer.end(); // end of FunctionManager
	}

	@Override
	public void readFromInputStream(InputStream input) throws Exception {
		// Parses into a fresh instance, makes it the singleton, then persists it through the
		// environment provider.
		final FunctionManager functionManager = new FunctionManager();
		XMLTools.readInputStreamXML(functionManager, input);
		FunctionManager.functionManager = functionManager;
		GeneralContext.getEnvProvider().writeResource(FunctionManager.functionManager);
	}

	private synchronized static void envChanged() {
		functionManager = null;
	}

	/**
	 * 写资源
	 * @return 写成功？
	 * @throws Exception, 写失败
	 */
	public boolean writeResource() throws Exception {
		// Writes whatever getProviderInstance returns, rebuilding the singleton first if an
		// environment change cleared it.
		return GeneralContext.getEnvProvider().writeResource(getProviderInstance());
	}

	/**
	 * 重新初始化.
	 */
	public static void reinit() {
		// Clears then rebuilds at once, so the file or the proxy is resolved now rather than on
		// the next access.
		envChanged();
		getProviderInstance();
	}
}
