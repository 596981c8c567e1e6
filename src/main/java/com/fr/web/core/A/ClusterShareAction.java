/*
 * Answers "cluster_share" requests with the name of the cluster service for a shared report.
 * handle reads the CS_BOOKPATH, CS_SN and CS_VT parameters and answers with an "Error:" line when
 * VT is not a number, is negative, or the path or SN is blank. Otherwise it strips gzip, the three
 * CS_ parameters and fr_from from the request's parameter map. It then asks that book's
 * ClusterShareInfo for a service name, written as "SN:<name>". One static instance serves all
 * requests.
 */
package com.fr.web.core.A;

import com.fr.base.FRContext;
import com.fr.stable.StringUtils;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.web.core.ClusterShareInfo;
import com.fr.web.core.ReportShare4ClusterManager;
import com.fr.web.utils.WebUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClusterShareAction extends NoSessionIDService {
    public static final String BOOKPATH_PARAM = "CS_BOOKPATH";
    public static final String SN_PARAM = "CS_SN";
    public static final String VT_PARAM = "CS_VT";
    /**
     * ONE is only the value VT holds before parsing; ZERO is the lower bound, so VT 0 passes and
     * -1 is rejected.
     */
    private static final long ONE = 1L;
    private static final long ZERO = 0L;
    public static final String ACTION_OP = "cluster_share";
    private static ClusterShareAction INSTANCE = new ClusterShareAction();

    private ClusterShareAction() {
    }

    public static ClusterShareAction getInstance() {
        return INSTANCE;
    }

    @Override
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
        this.handle(req, res);
    }

    public String actionOP() {
        return ACTION_OP;
    }

    private boolean isInvalidRequest(String bookPath, String sn, long vt) {
        return StringUtils.isBlank(bookPath) || StringUtils.isBlank(sn) || vt < ZERO;
    }

    private void handle(HttpServletRequest req, HttpServletResponse res) throws IOException {
        String bookPath = WebUtils.getHTTPRequestParameter(req, BOOKPATH_PARAM);
        String sn = WebUtils.getHTTPRequestParameter(req, SN_PARAM);
        long vt = ONE;
        PrintWriter pw = WebUtils.createPrintWriter(res);
        // A missing VT also lands in the catch, since Long.parseLong throws NumberFormatException
        // for null as well as for text like "abc".
        try {
            vt = Long.parseLong(WebUtils.getHTTPRequestParameter(req, VT_PARAM));
        } catch (NumberFormatException e) {
            FRContext.getLogger().error(e.getMessage(), e);
            pw.write("Error:" + e.getMessage());
            pw.flush();
            return;
        }
        if (isInvalidRequest(bookPath, sn, vt)) {
            pw.write("Error:Request Info Error. BookPath :" + bookPath
                    + ", SN :" + sn + ", VT :" + vt);
            pw.flush();
            return;
        }

        // Removing the control parameters leaves only the report's own parameters to pass on to
        // getServiceName.
        Map map = WebUtils.dealWithExecuteParamMap(WebUtils.parameters4SessionIDInfor(req));
        map.remove("gzip");
        map.remove(BOOKPATH_PARAM);
        map.remove(SN_PARAM);
        map.remove(VT_PARAM);

        String serverName = queryServiceName(bookPath, sn, map, vt);
        pw.write("SN:" + serverName);
        pw.flush();
        pw.close();
    }

    /**
     * The VT value arrives here as the page number handed to getServiceName.
     */
    private static String queryServiceName(String bookPath, String sn, Map map, long pageNumber) {
        ClusterShareInfo csi = ReportShare4ClusterManager.getInstance().getClusterShareInfo(bookPath);
        map.remove("fr_from");
        return csi.getServiceName(sn, map, pageNumber);
    }
}
