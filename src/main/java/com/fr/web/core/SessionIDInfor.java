package com.fr.web.core;

import com.fr.base.ParameterMapNameSpace;
import com.fr.cache.AttachmentSource;
import com.fr.data.TableDataSource;
import com.fr.script.Calculator;
import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorKey;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.script.NameSpace;
import com.fr.web.AttachmentHelper;

import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * One opened template on the server, known to the client by its session id (see
 * {@link SessionDealWith}): the parameters it was opened with, its table data, and what its
 * requests keep between them.
 */
public abstract class SessionIDInfor {
    /**
     * Key of the session in a calculator's attributes.
     */
    public static final CalculatorKey KEY = CalculatorKey.createKey(SessionIDInfor.class.getName());

    private String sessionID;
    /**
     * Filled once at construction from a copy of the caller's entries, so later changes to the
     * caller's map do not reach it.
     */
    private final Map<String, Object> parameterMap = new HashMap<String, Object>();
    /**
     * ConcurrentHashMap takes no null values, which is why setAttribute removes the name instead.
     */
    private final Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
    /**
     * Every access synchronizes on this list.
     */
    private final List<String> imageIDs = new ArrayList<String>();

    protected SessionIDInfor(Map<String, Object> parameters) {
        if (parameters != null) {
            parameterMap.putAll(parameters);
        }
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Package-private, so only SessionDealWith sets the id, after registering the session.
     */
    void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public abstract TableDataSource getTableDataSource();

    /**
     * A copy of the parameters the template is computed with.
     */
    public Map getParameterMap4Execute() {
        // A new map on each call, so a caller may change it without touching the session.
        return new HashMap<String, Object>(parameterMap);
    }

    /**
     * The parameter of the name, matched ignoring case when no name matches exactly.
     */
    public Object getParameterValue(String name) {
        return ParameterMapNameSpace.create(parameterMap).getVariable(name, null);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    /**
     * A calculator for a request of the session: it sees the session's parameters, and holds
     * the session and its table data as attributes.
     */
    public Calculator createSessionCalculator(HttpServletRequest req, HttpServletResponse res) {
        Calculator calculator = Calculator.createCalculator();
        calculator.setAttribute(TableDataSource.KEY, getTableDataSource());
        calculator.setAttribute(KEY, this);
        // The namespace holds only the id and looks the session up on every read, so after the
        // session is closed this calculator sees no parameters.
        calculator.pushNameSpace(asNameSpace(sessionID));
        return calculator;
    }

    /**
     * Keeps the image as an attachment of the session (as PNG) and gives its attachment id.
     */
    public String addImage(Image image) {
        // The id is recorded so that release removes the attachment when the session closes.
        String id = AttachmentHelper.addAttachment(image).toConfig().optString("attach_id");
        synchronized (imageIDs) {
            imageIDs.add(id);
        }
        return id;
    }

    /**
     * Drops what the session keeps: called when it is closed.
     */
    protected void release() {
        // Removes the images' attachments, then the attributes; the parameters are kept.
        synchronized (imageIDs) {
            for (String id : imageIDs) {
                AttachmentSource.removeAttachment(id);
            }
            imageIDs.clear();
        }
        attributes.clear();
    }

    /**
     * The session's parameters as variables, and its id as sessionID; nothing once the session
     * is closed.
     */
    public static NameSpace asNameSpace(final String sessionID) {
        return new AbstractNameSpace() {
            public Object getVariable(Object var, CalculatorProvider calculator) {
                // Looked up by id on each call rather than captured, so the namespace does not
                // keep a closed session reachable.
                SessionIDInfor infor = SessionDealWith.getSessionIDInfor(sessionID);
                if (infor == null) {
                    return null;
                }
                // Both sessionID and $sessionID give the id, before any parameter of that name is
                // tried.
                if (CalculatorProvider.SESSION_ID.equals(var) || ("$" + CalculatorProvider.SESSION_ID).equals(var)) {
                    return sessionID;
                }
                return ParameterMapNameSpace.create(infor.parameterMap).getVariable(var, calculator);
            }
        };
    }
}
