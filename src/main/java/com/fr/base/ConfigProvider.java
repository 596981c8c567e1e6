package com.fr.base;

/**
 * Server settings that the general layer reads through ManagerFactory.
 */
public interface ConfigProvider {

	public String getServerCharset();

	/**
	 * The name the report servlet is mapped under; ConfigManager has ReportServer by default.
	 */
	public String getServletMapping();
}
