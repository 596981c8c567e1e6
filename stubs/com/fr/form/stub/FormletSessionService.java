package com.fr.form.stub;

import com.fr.base.FRContext;
import com.fr.data.AbstractTableDataSource;
import com.fr.form.ui.Widget;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.fun.impl.NoSessionIDService;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLTools;
import com.fr.stable.xml.XMLableReader;
import com.fr.web.core.SessionDealWith;
import com.fr.web.core.WidgetSessionIDInfor;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Stand-in for the form engine, which is not part of this code (it lays out a form's widgets and
 * computes its report blocks). It only opens a widget session over a form file under
 * WEB-INF/reportlets, e.g. &lt;Form&gt;&lt;TableDataMap&gt;...&lt;/TableDataMap&gt;&lt;Widget
 * class="com.fr.form.ui.ComboBox"&gt;...&lt;/Widget&gt;...&lt;/Form&gt;: each Widget element
 * read by the widget's own readXML, the TableDataMap as the session's table data. As a service,
 * op=formlet_session&amp;formlet=path answers the new session's id as text; the request's other
 * parameters become the session's parameters.
 */
public class FormletSessionService extends NoSessionIDService {

    public String actionOP() {
        return "formlet_session";
    }

    public void process(HttpServletRequest req, HttpServletResponse res, String op) throws Exception {
        Map<String, Object> parameters = new HashMap<String, Object>();
        for (Enumeration names = req.getParameterNames(); names.hasMoreElements(); ) {
            String name = (String) names.nextElement();
            if (!"op".equals(name) && !"formlet".equals(name)) {
                parameters.put(name, req.getParameter(name));
            }
        }
        String sessionID = open(req.getParameter("formlet"), parameters);
        res.setContentType("text/plain;charset=UTF-8");
        res.getWriter().print(sessionID);
        res.getWriter().flush();
    }

    /**
     * Opens a session over the form file (path under WEB-INF/reportlets) and gives its id.
     */
    public static String open(String formlet, Map<String, Object> parameters) throws Exception {
        InputStream in = FRContext.getCurrentEnv().readBean(formlet, "reportlets");
        if (in == null) {
            throw new FileNotFoundException(formlet);
        }
        final List<Widget> widgets = new ArrayList<Widget>();
        final AbstractTableDataSource source = new AbstractTableDataSource() {
        };
        try {
            XMLTools.readInputStreamXML(new XMLReadable() {
                public void readXML(XMLableReader reader) {
                    if (reader.isChildNode() && Widget.XML_TAG.equals(reader.getTagName())) {
                        widgets.add((Widget) GeneralXMLTools.readXMLable(reader));
                    } else if (reader.isChildNode()) {
                        source.readXML(reader);
                    }
                }
            }, in);
        } finally {
            in.close();
        }
        return SessionDealWith.generateSessionID(new WidgetSessionIDInfor(parameters, source, widgets));
    }
}
