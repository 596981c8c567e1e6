/*
 * Tracks which configured cluster service this server instance is, and which service is the main
 * one, through one process-wide instance. initClusterServiceConfig reads the self service from
 * configuration on its first call, falling back to matching the request's local IP and port; later
 * calls retry that match while no self service is known, unless the request carries
 * "__redirect_from". mainService is resolved lazily and reset to null by an environment-change
 * listener, so the next getMainService reloads it. clusterHelp prefixes keys with the self service
 * name.
 */
package com.fr.web.cluster;

import com.fr.base.FRContext;
import com.fr.file.BaseClusterHelper;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.GeneralContext;
import com.fr.general.http.HttpClient;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.StringUtils;
import com.fr.web.utils.WebUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 管理集群的类
 */
public class ClusterManager {
    public static final String ACTIONOP = "fr_cluster";
    /**
     * Set after the first initClusterServiceConfig call and never cleared.
     */
    private boolean isInit = false;
    private String localIp = null;
    private String localPort = null;

    private ClusterService selfService = null;
    private ClusterService mainService = null;
    
    private static ClusterManager clusterManager = new ClusterManager();
    
    static {
    	GeneralContext.addEnvChangedListener(new EnvChangedListener(){
			@Override
			public void envChanged() {
				clusterManager.resetMain();		
			}
    	});
    }

    public static ClusterManager getInstance() {
        return clusterManager;
    }

    public ClusterService getSelfService() {
        return selfService;
    }

    public String getLocalIp() {
        return localIp;
    }

    public String getLocalPort() {
        return localPort;
    }

    public ClusterService getMainService() {
        // After resetMain the next call reloads the main service from configuration.
        if (mainService == null) {
            mainService = ClusterConfigManager.getInstance().resolveMainServices();
        }
        return mainService;
    }

    public void initClusterServiceConfig(HttpServletRequest request) {
        if (!clusterManager.isInit) {
            //先读取该服务,如果存在
            selfService = ClusterConfigManager.getInstance().resolveSelfServices();
            if(selfService == null){
                initSelfService(request);
            }
            mainService = ClusterConfigManager.getInstance().resolveMainServices();
            // After this point only the self-service match is retried, and the main service is
            // refreshed only through resetMain.
            clusterManager.isInit = true; //只初始化一次
        } else {
            // Requests marked as redirected from another node do not trigger the IP and port
            // match.
            if(selfService == null && WebUtils.getHTTPRequestParameter(request, "__redirect_from") == null){
                initSelfService(request);
            }
        }
    }
    
    /*
     * 重置mainService
     */
    public void resetMain() {
    	mainService = null;
    }

    // 实列化selfService
    private void initSelfService(final HttpServletRequest request) {
        try {
            // The helper's IP is trimmed; when it returns null the request's local address is
            // used, and an exception is logged while localIp keeps its earlier value.
            localIp = BaseClusterHelper.getLocalIP();
            if (localIp == null) {
                localIp = request.getLocalAddr();
            } else {
                localIp = localIp.trim();
            }
        } catch (Exception e) {
            FRContext.getLogger().error(e.getMessage(), e);
        }

        localPort = String.valueOf(request.getLocalPort()).trim();
        // The self service is looked up only when both the IP and the port string are non-empty.
        if (StringUtils.isNotEmpty(localIp) && StringUtils.isNotEmpty(localPort)) {
            selfService = ClusterConfigManager.getInstance().resolveSelfServicesByIPAndPort(localIp, localPort);
            identitySelf();
        }
    }

    //判断自己是谁
    private void identitySelf() {
        if (selfService != null) {
            ClusterService self = ClusterConfigManager.getInstance().getService(selfService.getServiceName());
            // Marks the configured entry with the same service name as self; if this node is the
            // main service, waiting for the main service starts in the background.
            self.setSelf(true);
            if (selfService.isMain()) {//我是主程序
                reinitMain();
            }
        } else {
            //查询其他机器看看能不能拿到数据来识别我是谁
            List<ClusterService> otherServices = ClusterConfigManager.getInstance().getOtherServices(selfService);
            Iterator<ClusterService> it = otherServices.iterator();
            while (it.hasNext()) {
                ClusterService service = it.next();//每一个service
                String url = ClusterConfigManager.getDefaultUrl(service);
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("op", "fs");
                HttpClient httpClient = new HttpClient(url, params);
                if (httpClient.isServerAlive()) {
                    httpClient.getResponseStream();
                }
            }
        }
    }

    // 变更主服务
    private void reinitMain() {
        // Runs ClusterConfigManager.waitForMainService on a separate thread so identification
        // returns without waiting.
        new Thread(new Runnable() {
            public void run() {
                ClusterConfigManager.waitForMainService();
            }
        }).start();
    }
    
    /**
     * 生成当前的原tag
     * @param key	tag名
     * @return	加上机器标识的tag名
     */
    public static String clusterHelp(String key){
    	// E.g. a self service named "node1" turns key "cache" into "node1_cache"; with no self
    	// service or no service name the key is returned unchanged.
    	ClusterService service = ClusterManager.getInstance().getSelfService();
    	if(service != null && service.getServiceName() != null) {
    		key = service.getServiceName() + "_" + key;
    	}
        return key;
    }
    
}
