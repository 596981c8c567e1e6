package com.fr.web.core;

import com.fr.data.TableDataSource;
import com.fr.form.ui.Widget;
import com.fr.web.utils.WebUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The session of an opened form: its widgets answer the client's requests for their data.
 */
public class WidgetSessionIDInfor extends SessionIDInfor {

    private final TableDataSource tableDataSource;
    private final List<Widget> widgets;

    public WidgetSessionIDInfor(Map<String, Object> parameters, TableDataSource tableDataSource, List<Widget> widgets) {
        super(parameters);
        this.tableDataSource = tableDataSource;
        // The list is kept as given, not copied here.
        this.widgets = widgets;
    }

    public TableDataSource getTableDataSource() {
        return tableDataSource;
    }

    /**
     * The widget the request names in its widgetname parameter, ignoring case; null when the form
     * has none.
     */
    public Widget inspectWidget(HttpServletRequest req, HttpServletResponse res) {
        String widgetName = WebUtils.getHTTPRequestParameter(req, "widgetname");
        for (Widget widget : widgets) {
            // Every widget must have a name. A request without widgetname matches none, since
            // equalsIgnoreCase(null) is false.
            if (widget.getWidgetName().equalsIgnoreCase(widgetName)) {
                return widget;
            }
        }
        return null;
    }
}
