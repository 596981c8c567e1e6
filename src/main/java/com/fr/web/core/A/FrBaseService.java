/*
 * Singleton service for op "fr_base" that passes each request and its session ID to
 * WebActionsDispatcher.dealForActionCMD with a receiver list holding just EvaluateFormulaCMD, the
 * one command this service offers.
 */
package com.fr.web.core.A;

import com.fr.stable.fun.impl.NoOPService;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FrBaseService extends NoOPService {
	private static FrBaseService INSTANCE = new FrBaseService();
    private RequestCMDReceiver[] cmdReceivers = {
    		new EvaluateFormulaCMD()
    };
    
    private FrBaseService() {
    }
    
    public static FrBaseService getInstance() {
    	return INSTANCE;
    }
    
    public String actionOP() {
    	return "fr_base";
    }
    
    public void process(HttpServletRequest req, HttpServletResponse res, String sessionID) throws Exception {
    	WebActionsDispatcher.dealForActionCMD(req, res, sessionID, cmdReceivers);
    }
}
