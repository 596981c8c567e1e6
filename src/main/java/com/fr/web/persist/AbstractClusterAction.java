/*
 * Base class for cluster commands that run without a session and report cluster state as HTML
 * fragments written to a PrintWriter. Its static helpers do three jobs. One prints this node's own
 * service, or its local IP and port when no own service is found. One prints the main share
 * service name, but only when sharing is turned on. One probes another node with an HTTP request
 * carrying op=fr_cluster and a command, sent to that node's servlet, and returns either the
 * response body or the status code as text.
 */
package com.fr.web.persist;

import com.fr.base.ConfigManager;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.http.HttpClient;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.core.ActionNoSessionCMD;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractClusterAction extends ActionNoSessionCMD {
    /**
     * 打印自身集群信息
     * @param write 输出
     */
    protected static void printSelfServiceInfo(PrintWriter write){
        // When no self service is found, the else branch prints the local IP and port in red
        // instead of the service fields.
        ClusterService s = ClusterManager.getInstance().getSelfService();
        if(s != null){
            write.print("SELF:<br/>");
            write.print("ServiceName:" + s.getServiceName() + "<br/>");
            write.print("IP:" + s.getIp() + "<br/>");
            write.print("PORT:" + s.getPort() + "<br/>");
            write.print("WebAppName:" + s.getWebAppName() + "<br/>");
            write.print("<br/>");
        }else{
            write.print("<font color='red'>");
            write.print("Can not find Own Service Info. <br/>" +
                    "LocalIP:"+ClusterManager.getInstance().getLocalIp()+"<br/>"+
                    "LocalPort:"+ClusterManager.getInstance().getLocalPort()+"<br/>");
            write.print("</font><br/>");
        }
    }


    /**
     * 打印主共享服务器信息,没有时候不打印
     * @param write 输出
     */
    protected static void printMainShareServiceInfo(PrintWriter write){
        ClusterConfigManager cfg = ClusterConfigManager.getInstance();
        if(cfg.isUseShare()){
            ClusterService s = ClusterManager.getInstance().getMainService();
            // The ternary keeps a missing main service from throwing; the name is then
            // concatenated as the text null.
            write.print("<font color='blue'>Main Service Name: "+(s==null?null:s.getServiceName())+"<br/><font>");
        }
    }

    /**
     * 测试连接其它集群机器
     * @param clusterService 集群机器名
     * @param comand  命令
     * @return 返回的字符串
     * @throws IOException 连接异常
     */
    protected static String testOtherClusterService(ClusterService clusterService, String comand) throws IOException {
        String url = "http://"+clusterService.getIp()+":"+clusterService.getPort()+"/"+clusterService.getWebAppName()+"/"+ ConfigManager.getProviderInstance().getServletMapping();
        Map parameters = new HashMap();
        parameters.put("op","fr_cluster");
        parameters.put("cmd",comand);
        HttpClient client = new HttpClient(url, parameters);
        int responseCode = client.getResponseCode();

        // Any status other than 200 is returned as its number in text, so a failed probe yields
        // for example "404" in place of a body.
        if(responseCode != 200){
            return ""+responseCode;
        }

        try{
            return client.getResponseText();
        } finally{
            client.release();
        }
    }




}
