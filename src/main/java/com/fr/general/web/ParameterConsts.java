package com.fr.general.web;

/**
 * Names of the parameters the server itself sets for each request; they are not passed on as
 * user parameters.
 */
public class ParameterConsts {

	public static final String[] ALL = {
			"sessionID", "servletURL", "serverURL", "serverSchema", "serverName", "serverPort", "contextPath"
	};

	private ParameterConsts() {
	}
}
