/*
 * Works out this node's cluster role and its local network address, and keeps listeners to be told
 * when the cluster manager is set up again. getClusterState asks a plugin-supplied
 * ClusterServerProcessor when an ExtraClassManager object is registered, and otherwise reads the
 * self and main services from ClusterConfigManager, with getMainServiceIP deciding whether that
 * fallback is tried. Listeners sit in one static list shared by all callers and are run by
 * fireManagerReinitListener.
 */
package com.fr.file;

import com.fr.cluster.stable.ClusterState;
import com.fr.stable.StringUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.ClusterServerProcessor;
import com.fr.stable.plugin.ExtraClassManagerProvider;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class BaseClusterHelper {

	public static final int CLUSTER_CLOSED = -1;

	public static final int CLUSTER_MEMBER = 0;

	public static final int CLUSTER_LEADER = 1;

	private static List<ClusterReinitListener> clusterReinitListeners = new ArrayList<ClusterReinitListener>();

	/**
	 * Each call runs getClusterState again, and a listener offered while the state is CLOSED is
	 * dropped, so a later fire call never reaches it.
	 */
	public static void addManagerReinitListener(ClusterReinitListener listener) {
		if (getClusterState() == ClusterState.CLOSED) {
			return;
		}
		clusterReinitListeners.add(listener);
	}

	public static void fireManagerReinitListener() {
		for (ClusterReinitListener listener : clusterReinitListeners) {
			listener.reinit();
		}
	}



	public static ClusterState getClusterState() {

		ExtraClassManagerProvider classManagerProvider = StableFactory.getMarkedObject("ExtraClassManager", ExtraClassManagerProvider.class);
		// Without the plugin, an empty main service IP counts as CLOSED before the cluster config
		// is consulted any further.
		if(classManagerProvider == null) {
			if (StringUtils.isNotEmpty(getMainServiceIP())) {
				return resolveStateWithoutPlugin();
			} else {
				return ClusterState.CLOSED;
			}
		}
		ClusterServerProcessor clusterServerProcessor = (ClusterServerProcessor) classManagerProvider.getSingle("ClusterServerProcessor", DefaultClusterServerProcessor.class);

		return (ClusterState) clusterServerProcessor.getClusterState();
	 }

	private static ClusterState resolveStateWithoutPlugin() {
		ClusterConfigManager clusterConfig = ClusterConfigManager.getInstance();
		if (!clusterConfig.isUseCluster()) {
			return ClusterState.CLOSED;
		} else {
			ClusterService self = clusterConfig.resolveSelfServices();
			ClusterService main = clusterConfig.resolveMainServices();
			if (self == null || main == null) {
				return ClusterState.CLOSED;
			} else {
				return self.isMain() ? ClusterState.LEADER : ClusterState.MEMBER;
			}
		}
	}

	public static String getMainServiceIP() {

		ClusterService clusterProcessor = ClusterConfigManager.getInstance().resolveMainServices();

		// An IP is given only when the resolved main service also reports isMain; a null or
		// non-main service gives an empty string.
		return clusterProcessor != null && clusterProcessor.isMain() ? clusterProcessor.getIp() : "";
	}

	/**
	 * 获取本机的内网ip
	 *
	 * @return 内网ip
	 * @throws Exception 抛出异常
	 */
	public static String getLocalIP() throws Exception {
		// Returns the first address that passes isLocalIP, in enumeration order; if none does, it
		// falls back to the local host address.
		Enumeration<NetworkInterface> faces = NetworkInterface.getNetworkInterfaces();

		InetAddress address = null;
		while (faces.hasMoreElements()) {
			NetworkInterface networkInterface = faces.nextElement();
			Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
			while (addresses.hasMoreElements()) {
				address = addresses.nextElement();
				if (isLocalIP(address, networkInterface.getName())) {
					return address.getHostAddress();
				}
			}
		}
		address = InetAddress.getLocalHost();
		return address == null ? null : address.getHostAddress();
	}

	private static boolean isLocalIP(InetAddress address, String name) {
		return address.isSiteLocalAddress() &&
				!address.isLoopbackAddress() &&
				//不用ipv6
				address.getHostAddress().indexOf(":") == -1 &&
				isNotVirbr(name);
	}


	/**
	 * 有些机器过滤掉 virbr0
	 * */
	private static boolean isNotVirbr(String name) {
		// A null or empty name cannot be checked, so it passes; the match is lowercased, so a name
		// containing VIRBR0 is filtered too.
		if (StringUtils.isEmpty(name)) {
			return true;
		} else {
			return name.toLowerCase().indexOf("virbr0") == -1;
		}

	}



}
