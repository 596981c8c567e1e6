/*
 * Cluster processor for a disabled cluster: it reports the CLOSED state and its dispatch methods
 * return false, so nothing is forwarded to other machines.
 */
package com.fr.file;

import com.fr.cluster.stable.ClusterState;
import com.fr.stable.fun.impl.AbstractClusterServerProcessor;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 默认的集群处理器: 集群关闭, 不做任何转发
 */
public class DefaultClusterServerProcessor extends AbstractClusterServerProcessor {
	public ClusterState getClusterState() {
		return ClusterState.CLOSED;
	}

	/**
	 * False means the request was not dispatched elsewhere and the caller handles it locally.
	 */
	public boolean dispatchToOtherMachine(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) throws IOException {
		return false;
	}

	public boolean dispatchReportletToMember(HttpServletRequest request, HttpServletResponse response, Map<String, String> params) {
		return false;
	}

}
