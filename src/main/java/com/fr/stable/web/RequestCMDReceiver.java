/*
 * Command handler contract: getCMD names the command, and actionCMD processes a request and
 * response, with or without the command string.
 */
package com.fr.stable.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestCMDReceiver {

    public String getCMD();

    public void actionCMD(HttpServletRequest req, HttpServletResponse res, String cmd)throws Exception ;

    public void actionCMD(HttpServletRequest req, HttpServletResponse res)throws Exception ;

}
