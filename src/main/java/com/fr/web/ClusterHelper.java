/*
 * Routes a request to the cluster node that owns it and relays that node's reply.
 * checkClusterDispatch picks a target service name from the request's parameters and compares it
 * with the local node from ClusterManager. When the target is another configured node, it calls
 * doRedirect. doRedirect rebuilds the request's parameters and headers into an HttpClient call to
 * that node, retries on status 505 or 304, then copies the remote headers, cookies and body into
 * the local response. A true result means the response has already been written and the caller
 * should do nothing more.
 */
package com.fr.web;

import com.fr.base.ConfigManager;
import com.fr.base.FRContext;
import com.fr.base.Utils;
import com.fr.file.ClusterConfigManager;
import com.fr.file.ClusterService;
import com.fr.general.ComparatorUtils;
import com.fr.general.http.HttpClient;
import com.fr.json.JSONException;
import com.fr.json.JSONObject;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.ClusterDispatchProcessor;
import com.fr.web.cluster.ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterHelper {
    /**
     * Name of the request parameter that the four-argument overload reads the server ID from.
     */
    private static final String SERVER_ID="serverID";


    /**
     * 集群重定向判断
     * @param req
     * @param res
     * @param parameterMap
     * @return
     * @throws IOException
     */
    public static  boolean checkClusterDispatch(HttpServletRequest req, HttpServletResponse res,Map<String,String> parameterMap) throws IOException {
        // Takes the three routing values from an already parsed map; an absent key gives null, and
        // the routing checks then skip it.
        String op = parameterMap.get("op");
        String sessionID = parameterMap.get("sessionID");
        String serverID= parameterMap.get("serverID");
        return checkClusterDispatch(req,res,op,sessionID,serverID);
    }

    /**
     * 集群重定向判断
     * @param req
     * @param res
     * @param op
     * @param sessionID
     * @return
     * @throws IOException
     */
    public static boolean CheckClusterDispatch(HttpServletRequest req, HttpServletResponse res,String op,String sessionID) throws IOException {
        // Same routing as the map overload, but the server ID is read straight from the request
        // while op and sessionID come from the caller.
        String serverID=WebUtils.getHTTPRequestParameter(req, SERVER_ID);
        return checkClusterDispatch(req,res,op,sessionID,serverID);
    }
    /**
     * 集群重定向判断
     * @param req
     * @param res
     * @param op
     * @param sessionID
     * @param serverID
     * @return
     * @throws IOException
     */
    public static boolean checkClusterDispatch(HttpServletRequest req, HttpServletResponse res,String op,String sessionID,String serverID) throws IOException {
        // Loads the cluster service configuration for this request before the self node and the
        // target service are looked up below.
        ClusterManager.getInstance().initClusterServiceConfig(req);
        ClusterDispatchProcessor clusterDispatchProcessor = (ClusterDispatchProcessor) ExtraClassManager.getInstance().getSingle(
                "ClusterDispatchProcessor");
        // 集群重定向之前处理
        if (null != clusterDispatchProcessor) {
           // An installed ClusterDispatchProcessor plugin runs first; when it reports true this
           // method returns false, so the caller does not treat the request as forwarded here.
           boolean isRedirect= clusterDispatchProcessor.doSthBeforeClusterOperation(req,res, op, sessionID, serverID);
            if(isRedirect){
                return false;
            }
        }
        // doRedirect adds __redirect_from to every forwarded call, so a request carrying it has
        // already been forwarded once; it is served locally, which stops it bouncing between
        // nodes.
        if (WebUtils.getHTTPRequestParameter(req, "__redirect_from") != null) {
            return false;
        }
        // The target name comes from the first source that is non-null, in this order:
        // cluster_redirect, the sessionID prefix, the serverID prefix, then the id parameter of
        // attach operations; later sources are not consulted once an earlier one is present.
        String serviceName = null;
        String dispatch = WebUtils.getHTTPRequestParameter(req, "cluster_redirect");
        if (dispatch != null) {
            serviceName = dispatch;
        } else if (sessionID != null) {
            // The node name is the text before the first underscore, e.g. sessionID "nodeA_12345"
            // splits to ["nodeA", "12345"] and routes to nodeA; an ID with no underscore is used
            // whole.
            String[] array = sessionID.split("_");
            if (array.length > 0) {
                serviceName = array[0];
            }
        } else if (serverID != null) {
            String[] splits=serverID.split("_");
            if (splits.length > 0) {
                serviceName = splits[0];
            }
        } else if (isAttach(op)) {
            String idInfo = WebUtils.getHTTPRequestParameter(req, "id");
            if (idInfo != null) {
                String[] array = idInfo.split("_");
                if (array.length > 0) {
                    serviceName = array[0];
                }
            }
        }
        ClusterService selfNode = ClusterManager.getInstance().getSelfService();
        boolean isRedirect = false;
        // Without a name there is no routing information, so the request stays local and false is
        // returned; a name equal to the self node's name also stays local.
        if (serviceName != null) {
            //是本机请求，不重定向
            if (selfNode != null && ComparatorUtils.equals(selfNode.getServiceName(), serviceName)) {
            }
            //不是本机请求，尝试转发到对应节点
            else {
                //serviceName满足则可以转发到其他节点
                ClusterService serviceNode = ClusterConfigManager.getInstance().getService(serviceName);
                // A name that matches no configured service is served locally rather than treated
                // as an error.
                if (serviceNode == null) {
                    isRedirect = false;
                } else {
                    // True is returned only after doRedirect has written the remote node's reply
                    // into res.
                    isRedirect = true;
                    doRedirect(req, res, serviceNode, selfNode);
                }
            }
        }
        return isRedirect;
    }

    /**
     * Null-safe prefix test, so any op beginning with either string counts, e.g.
     * "attach_download".
     */
    private static boolean isAttach(String op) {
        return op != null && (op.startsWith("fr_attach") || op.startsWith("attach"));
    }

    public static void doRedirect(HttpServletRequest req, HttpServletResponse res, ClusterService serviceNode, ClusterService selfNode) throws IOException {
        // Same forwarding with no extra parameters.
        doRedirect(req, res,serviceNode,selfNode,new HashMap());
    }

    public static void doRedirect(HttpServletRequest req, HttpServletResponse res, ClusterService serviceNode, ClusterService selfNode,Map extraParams) throws IOException {

        // Insertion order sets precedence: the request's own gzip parameter can replace the false
        // default, extraParams can replace request values and __redirect_from, and the random "_"
        // value is put last so it differs on every call.
        HashMap<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("gzip", "false");
        Enumeration e = req.getParameterNames();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            parameterMap.put(key, WebUtils.getHTTPRequestParameter(req, key));
        }
        // Marks the forwarded call so the receiving node's checkClusterDispatch serves it instead
        // of forwarding it again; "unknown" is used when this node has no self service.
        parameterMap.put("__redirect_from", selfNode == null ? "unknown" : selfNode.getServiceName());
        parameterMap.putAll(extraParams);
        parameterMap.put("_", UUID.randomUUID().toString());
        JSONObject headerJson = initHeaderJson(req);
        ClusterConfigManager configManager = ClusterConfigManager.getInstance();
        boolean isEncode = configManager.isEncode();
        HttpClient client = initClient(isEncode, headerJson, serviceNode,parameterMap,req);
        // Any status other than 200 goes through retryConnectByPost, which may hand back a
        // different client; headers and body below come from whichever client it returns, even if
        // that one also failed.
        int responseCode = client.getResponseCode();
        if (responseCode != HttpServletResponse.SC_OK) {
            client=retryConnectByPost(req,serviceNode,parameterMap,headerJson,client,responseCode);
        }

        Map headers = client.getAllHeader();
        Iterator iterator = headers.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            setHeader((String) entry.getKey(), (List<String>) entry.getValue(), res);
        }
        // Cookies are added from Set-Cookie, each with its attributes. Only entries containing "="
        // are used.
        List<String> cookCmd = (List<String>) headers.get("Set-Cookie");
        if (cookCmd != null) {
            Pattern pattern = Pattern.compile("=");
            for (String setNameValue : cookCmd) {
                String[] na = pattern.split(setNameValue);
                // split drops trailing empty strings, so "id=" gives one element and is skipped,
                // while "id=42; Path=/" gives three and is added unchanged.
                if (ArrayUtils.getLength(na) <= 1) {
                    continue;
                }
                res.addHeader("Set-Cookie", setNameValue);
            }
        }

        InputStream is = null;
        try {
            is = client.getResponseStream();
            // With no body the method returns after headers and cookies are set; the finally block
            // still releases the client.
            if (is == null) {
                return;
            }
            // The encoding is set before getOutputStream is called; the body bytes themselves are
            // copied without conversion.
            res.setCharacterEncoding(ConfigManager.getProviderInstance().getServerCharset());
            Utils.copyBinaryTo(is, res.getOutputStream());
        } finally {
            // Runs even if the copy throws, so the client is released on every path past this try.
            client.release();
        }
    }

    private static HttpClient retryConnectByPost(HttpServletRequest req, ClusterService serviceNode, HashMap<String, String> parameterMap, JSONObject headerJson, HttpClient client, int responseCode) {
        //505 时以编码参数的方式重试
        if(responseCode==505){
            client= initClient(true,headerJson,serviceNode,parameterMap,req);
            responseCode=client.getResponseCode();
        }

        //304 时用默认方式重新请求
        if (responseCode == 304) {
            client = new HttpClient(getDefaultUrl(serviceNode), parameterMap);
            responseCode = client.getResponseCode();
        }

        // Failure is only logged; the last client is returned either way and its response is
        // relayed.
        if (responseCode != HttpServletResponse.SC_OK) {
            FRContext.getLogger().error("Cluster Redirect Method failed: " + responseCode);
        }

        return client;
    }

    private static HttpClient initClient(boolean isEncode, JSONObject headerJson, ClusterService serviceNode, HashMap<String, String> parameterMap,HttpServletRequest req) {
        // A body stored in the __inputstream__ request attribute is sent as content with an
        // ISO-8859-1 charset; otherwise the call is a GET with a GBK charset and, when isEncode is
        // set, every parameter value is URL-encoded first.
        HttpClient client = new HttpClient(getDefaultUrl(serviceNode), parameterMap, isEncode);
        byte[] inputStream = (byte[]) req.getAttribute("__inputstream__");
        if (inputStream != null) {
            client.setCharSet("ISO-8859-1");
            client.setContent(inputStream);
        } else {
            if(isEncode) {
                encodePara(parameterMap);
            }
            client.asGet();
            client.setCharSet("GBK");
        }
        // The filtered request headers travel as one JSON string, e.g. {"accept":"text/html"}.
        client.setHeader(headerJson.toString());
        return client;
    }

    private static  void encodePara(HashMap<String, String> parameterMap) {

        // Each non-null value is replaced in the same map by its UTF-8 URL encoding, e.g. "a b&c"
        // becomes "a+b%26c"; replacing values of existing keys is not a structural change, so the
        // iteration continues normally.
        try {
            Iterator iterator = parameterMap.entrySet().iterator();
            String charset="UTF-8";
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                if (entry.getValue() != null) {
                    parameterMap.put((String) entry.getKey(), URLEncoder.encode((String) entry.getValue(), charset));
                }
            }

        } catch (UnsupportedEncodingException e) {
           // Every Java platform must support UTF-8, so this branch is not expected to run.
           FRContext.getLogger().error(e.getMessage());
        }


    }

    private static void setHeader(String key, List<String> value, HttpServletResponse httpServletResponse) {
        if (key == null || value == null) {
            return;
        }
        // Framing headers are dropped because the container frames the body that is copied into
        // res itself.
        if (key.equalsIgnoreCase("transfer-encoding") || key.equalsIgnoreCase("content-length")) {
            return;
        }
        // Set-Cookie values are added one by one in doRedirect.
        if (key.equals("Set-Cookie")) {
            return;
        }
        // Each value of a repeated header is passed to setHeader in turn under the same name.
        for (int i = 0, len = value.size(); i < len; i++) {
            httpServletResponse.setHeader(key, value.get(i));
        }
    }

    private static String getDefaultUrl(ClusterService serviceNode) {
        String url = "http://" + serviceNode.getIp() + ":" + serviceNode.getPort() + "/" + serviceNode.getWebAppName() + "/" + ConfigManager.getProviderInstance().getServletMapping();
        return url;
    }

    private static boolean validHeaderName(String name) {
        // Returns true for the headers that are left out when copying, compared
        // case-insensitively.
        return (name.equalsIgnoreCase("host") || name.equalsIgnoreCase("refer") || name.equalsIgnoreCase("content-length"));
    }

    private static JSONObject initHeaderJson(HttpServletRequest req) {
        JSONObject headerJson = new JSONObject();
        // Copies every request header except those accepted by validHeaderName; for a repeated
        // header getHeader yields only its first value, and a header that fails to be put is
        // logged and skipped.
        Enumeration headers = req.getHeaderNames();
        String name;
        while (headers.hasMoreElements()) {
            name = (String) headers.nextElement();
            if (validHeaderName(name)) {
                continue;
            }
            try {
                headerJson.put(name, req.getHeader(name));
            } catch (JSONException e) {
               FRContext.getLogger().error(e.getMessage());
            }
        }
        return headerJson;
    }


}
