/*
 * Loads the cluster node list and flags from cluster.xml into a lazily created singleton and
 * answers lookups for the current node, the main node and node URLs. The first getInstance call
 * parses the file; if this machine then resolves to a node that is not the main one, it blocks
 * until the main node answers over HTTP. The self node is found by an isSelf flag, else by local
 * IP plus a match of the service name against the environment path. The main node is the first
 * entry flagged isMain, else the first entry. readFromInputStream swaps in a newly parsed
 * singleton without running that wait.
 */
package com.fr.file;

import com.fr.base.ConfigProvider;
import com.fr.general.ComparatorUtils;
import com.fr.general.FRLogger;
import com.fr.general.GeneralContext;
import com.fr.general.ManagerFactory;
import com.fr.general.http.HttpClient;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ClusterConfigManager extends XMLFileManager {

	/**
	 * Created and filled by the first getInstance call, or replaced by readFromInputStream; every
	 * static helper here reads through it.
	 */
	private static ClusterConfigManager clusterConfigManager = null;

	private boolean useCluster = false;// 是否使用集群
	private boolean useShare = false;// 是否要将配置信息共用
	private boolean sticky = false;// 是否要启用锁定链接
	private boolean encode = false;// 是否要加密

	private String publicURL;// 公网IP地址

	/**
	 * List order matters: the first isSelf or isMain entry wins, and the first entry is the
	 * main-node fallback.
	 */
	private List<ClusterService> serviceList = new ArrayList<ClusterService>();

	public static ClusterConfigManager getInstance() {
		if (clusterConfigManager == null) {
			clusterConfigManager = new ClusterConfigManager();
			clusterConfigManager.readXMLFile();
			// Runs only after readXMLFile, because the self and main lookups read serviceList.
			if (isClusterMember()) {
				waitForMainService();
			}
		}
		return clusterConfigManager;
	}

	/**
	 * True when either node is unresolved, or when the main node was only the first-entry fallback
	 * and not flagged isMain.
	 */
	private static boolean isOldCluster(ClusterService selfService, ClusterService mainService){
		return selfService == null || mainService == null || !mainService.isMain();
	}

	private static boolean isClusterMember() {
		ClusterService self = clusterConfigManager.resolveSelfServices();
		ClusterService main = clusterConfigManager.resolveMainServices();

		if (isOldCluster(self, main)) {
			return false;
		}
		// So a member is a resolved self node that differs from a flagged main node; the main node
		// itself never waits on itself.
		return !self.isMain();
	}

	/**
	 * Polls the main node once a second until it answers HTTP 200. There is no upper bound, so an
	 * unreachable main node blocks the caller forever. An interrupt is logged, the interrupt
	 * status is restored and the wait ends.
	 */
	public static void waitForMainService() {
		ClusterService mainService = clusterConfigManager.resolveMainServices();
		String url = getDefaultUrl(mainService);

		HashMap params = new HashMap();
		params.put("op", "schedule_cluster");
		params.put("cmd", "start_manager");
		while ( new HttpClient(url, params).getResponseCode() != HttpURLConnection.HTTP_OK) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				FRLogger.getLogger().error(e.getMessage());
				Thread.currentThread().interrupt();
				return;
			}
		}
		// A second request reads the body once the status is 200; Boolean.valueOf is true only for
		// the text "true" in any case, so any other body is logged as a failure.
		HttpClient httpClient = new HttpClient(url, params);
		String str = httpClient.getResponseText();
		if (!Boolean.valueOf(str)) {
			FRLogger.getLogger().error("Server Connect Failed : " + str);
		}
	}

	public static String getServiceURL(String serviceName) {
		ClusterService service = getInstance().getService(serviceName);
		// An unknown or null name yields an empty string, not null.
		return service == null ? "" : getDefaultUrl(service);
	}

	public static String getDefaultUrl(ClusterService clusterService) {
		ConfigProvider provider= ManagerFactory.getConfigProvider();
		String mapping = provider == null ? "ReportServer" : provider.getServletMapping();
		return "http://" + clusterService.getIp() + ":" + clusterService.getPort() + "/" + clusterService.getWebAppName() + "/" + mapping;
	}

	private ClusterConfigManager() {

	}

	public String fileName() {
		return "cluster.xml";
	}

	/**
	 * @param serviceName 服务名
	 * @return 返回节点
	 */
	public ClusterService getService(String serviceName) {
		// Returns the first entry whose name equals serviceName; a null name returns null at once.
		if (serviceName == null) {
			return null;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (ComparatorUtils.equals(serviceName, serviceList.get(i).getServiceName())) {
				return serviceList.get(i);
			}
		}
		return null;
	}

	/**
	 * 找到所有服务名
	 * @return 找到所有服务名
	 */
	public String[] getAllServiceName() {
		String[] names = new String[serviceList.size()];
		for (int i = 0; i < serviceList.size(); i++) {
			names[i] = serviceList.get(i).getServiceName();
		}
		return names;
	}

	/**
	 * @param service 服务节点
	 * @return 除自身服务节点外的其他服务节点
	 */
	public List getOtherServices(ClusterService service) {
		List list = new ArrayList();
		for (int i = 0; i < serviceList.size(); i++) {
			// A null service keeps every entry; otherwise entries equal to it by
			// ComparatorUtils.equals are left out.
			if (service == null || !ComparatorUtils.equals(service, serviceList.get(i))) {
				list.add(serviceList.get(i));
			}
		}
		return list;
	}

	/**
	 * @return 需要处理过的当前服务
	 */
	public ClusterService resolveSelfServices() {
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).isSelf()) {
				return serviceList.get(i);
			}
		}
		// Reached only when no entry carries the isSelf flag.
		return findSelfIndexByIpAndService();
	}

	private ClusterService findSelfIndexByIpAndService() {
		try {
			String localIp = BaseClusterHelper.getLocalIP();
			List<ClusterService> sameIpServiceList = new ArrayList<ClusterService>();
			// Among entries sharing the local IP, the first whose name matches the environment
			// path wins.
			int size = serviceList.size();
			for (int i = 0; i < size; i++) {
				ClusterService service = serviceList.get(i);
				if (ComparatorUtils.equals(localIp, service.getIp())) {
					sameIpServiceList.add(service);
					if (matchServiceName(service.getServiceName())) {
						return service;
					}
				}
			}

			// With no name match, a single same-IP entry is taken as self; two or more, or none,
			// give null.
			if (sameIpServiceList.size() == 1) {
				return sameIpServiceList.get(0);
			}
		} catch (Exception e) {
			FRLogger.getLogger().error(e.getMessage());
		}

		return null;
	}

	private boolean matchServiceName(String serviceName) throws IOException {
		if (StringUtils.isEmpty(serviceName)) {
			return false;
		}
		String path = GeneralContext.getEnvProvider().getPath();
		File file = new File(path);
		if (file.exists()) {
			// A plain substring test on the absolute path, so a name n1 also matches a path
			// containing n12; a missing path or empty name gives false.
			return file.getAbsolutePath().indexOf(serviceName) != -1;
		} else {
			return false;
		}
	}

	/**
	 * @return 服务节点
	 */
	public ClusterService resolveMainServices() {
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).isMain()) {
				return serviceList.get(i);
			}
		}
		// An empty list gives null, which isOldCluster treats as a non-cluster setup.
		return serviceList.size() > 0 ? serviceList.get(0) : null;
	}

	/**
	 * @param matchIP 服务节点ip
	 * @param matchPort 服务节点port
	 * @return 服务节点
	 */
	public ClusterService resolveSelfServicesByIPAndPort(String matchIP, String matchPort) {
		for (int i = 0; i < serviceList.size(); i++) {
			ClusterService service = serviceList.get(i);
			// Both IP and port compare as strings, so port 8080 must be stored exactly as 8080
			// with no extra text.
			if (ComparatorUtils.equals(matchIP, service.getIp()) && ComparatorUtils.equals(matchPort, service.getPort())) {
				return service;
			}
		}
		return null;
	}

	public void readXML(XMLableReader reader) {
		// The root element's attributes arrive first, so the list is emptied here before any
		// ClusterService child is added.
		if (reader.isAttr()) {
			if (serviceList == null) {
				serviceList = new ArrayList<ClusterService>();
			} else {
				serviceList.clear();
			}
			setUseCluster(reader.getAttrAsBoolean("useCluster", false));
			setUseShare(reader.getAttrAsBoolean("useShare", false));
			setSticky(reader.getAttrAsBoolean("sticky", false));
			setEncode(reader.getAttrAsBoolean("encode", false));
		}
		if (reader.isChildNode()) {
			String tag = reader.getTagName();
			if (tag.equals("XMLVersion")) {
				String xmlVersion = "";
				if ((xmlVersion = reader.getElementValue()) != null) {
					reader.setXmlVersionByString(xmlVersion);
				}
			} else if ("ClusterService".equals(tag)) {
				ClusterService service = new ClusterService();
				reader.readXMLObject(service);
				serviceList.add(service);
			} else if("PublicURL".equals(tag)) {
				publicURL = reader.getElementValue();
			}
		}
	}

	/**
	 * The PublicURL element is written only when a public URL is set.
	 */
	public void writeXML(XMLPrintWriter writer) {
		writer.startTAG("ClusterConfig")
			.attr("useCluster", useCluster)
			.attr("useShare", useShare)
			.attr("sticky", sticky)
			.attr("encode", encode);
		// Mirrors readXML: the root attributes and child tag names written here are the ones it
		// reads back.
		if (!StringUtils.isEmpty(publicURL)) {
			writer.startTAG("PublicURL").textNode(publicURL).end();
		}
		for (int i = 0; i < serviceList.size(); i++) {
			serviceList.get(i).writeXML(writer);
		}
		writer.end();
	}

	public boolean isUseCluster() {
		return useCluster;
	}

	public void setUseCluster(boolean useCluster) {
		this.useCluster = useCluster;
	}

	public boolean isUseShare() {
		return useShare;
	}

	public void setUseShare(boolean useShare) {
		this.useShare = useShare;
	}

	public boolean isSticky() {
		return sticky;
	}

	public void setSticky(boolean sticky) {
		this.sticky = sticky;
	}

	public boolean isEncode() {
		return encode;
	}

	public void setEncode(boolean encode) {
		this.encode = encode;
	}

	public String getPublicURL() {
		// An unset or empty public URL falls back to the main service IP from BaseClusterHelper.
		if(StringUtils.isEmpty(publicURL)){
			return BaseClusterHelper.getMainServiceIP();
		}
		return publicURL;
	}

	public void setPublicURL(String publicURL) {
		this.publicURL = publicURL;
	}

	@Override
	public void readFromInputStream(InputStream input) throws Exception {
		// Parses into a separate instance and swaps the singleton only after parsing returns, so a
		// failed parse leaves the current instance in place.
		ClusterConfigManager clusterConfigManager = new ClusterConfigManager();
		XMLTools.readInputStreamXML(clusterConfigManager, input);
		ClusterConfigManager.clusterConfigManager = clusterConfigManager;
	}
}
