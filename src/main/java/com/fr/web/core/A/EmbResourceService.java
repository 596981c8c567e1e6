/*
 * Serves merged JavaScript, CSS and similar resources through one instance that is created
 * eagerly. Before the resource helper writes the response, a request may first clear the default
 * JS cache; this happens when its cmd parameter is refresh or when debug mode is on.
 * getLastModified reports the icon manager's time for toolbar.css and the service's creation time
 * for every other path.
 */
package com.fr.web.core.A;

import com.fr.base.IconManager;
import com.fr.general.ComparatorUtils;
import com.fr.stable.StableUtils;
import com.fr.stable.fun.impl.NoSessionIDOPService;
import com.fr.web.ResourceHelper;
import com.fr.web.utils.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 处理合并后的一些js,css等资源服务
 */
public class EmbResourceService extends NoSessionIDOPService {
	private static EmbResourceService instance = new EmbResourceService();
	/**
	 * Set once in the constructor, so every path other than toolbar.css reports the same timestamp
	 * for the life of the instance.
	 */
	private long startTime = -1L;//启动时间
	
	private EmbResourceService() {
		startTime = System.currentTimeMillis();
	}
	
	public static EmbResourceService getInstance() {
		return instance;
	}

	@Override
    public String actionOP() {
		return "emb";
	}
	
	/**
	 * 处理合并后的一些js, css,等资源
	 */
    public void process(HttpServletRequest req, HttpServletResponse res) throws Exception {
    	// Runs before the resource is written, so a refresh takes effect on this same request.
    	if (needRefresh(req)) {
    		clearCache();
    	}
        ResourceHelper.dealWithEmbResource(req, res);
	}
    
    /**
     * 是否需要刷新
     * @param req 请求
     * @return 是则返回true
     */
    private boolean needRefresh(HttpServletRequest req) {
    	String cmd = WebUtils.getHTTPRequestParameter(req, "cmd");
    	return ComparatorUtils.equals("refresh", cmd) || StableUtils.isDebug();
    }
    
    /**
     * 清空缓存
     */
    private void clearCache() {
    	ResourceHelper.clearDefaultJsCache();
    }
    
	public long getLastModified(String path) {
    	if (ComparatorUtils.equals("toolbar.css", path)) {
    		return IconManager.getLastModified();
    	}
    	
    	return startTime;
	}
}
