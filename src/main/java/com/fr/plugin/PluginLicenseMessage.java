/*
 * Reports an expired plugin license to the user, either as an HTML page written to an HTTP
 * response or as a warning dialog in the designer. Both paths look up the plugin by the license's
 * ID through PluginLoader, optionally log the expiry through recordToDB, and then show the
 * message; choosing OK in the dialog opens the shop page in the desktop browser.
 */
package com.fr.plugin;

import com.fr.base.FRContext;
import com.fr.general.Inter;
import com.fr.web.utils.WebUtils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.swing.JOptionPane;

/**
 * 插件过期统一处理.
 */

public class PluginLicenseMessage {

	private static final String FINERES_ADDON  ="http://shop.example";
	
	public static void showExpireMessageOnBrowser(PluginLicense pluginLicense, boolean record2DB, HttpServletResponse res) {
		if (pluginLicense != null) {
			PluginLoader loader = PluginLoader.getLoader();
			// getPluginById searches only the installed plugins that are not hidden.
			Plugin plugin = loader.getPluginById(pluginLicense.getPluginID());
			String pluginName = plugin.getName();
			if(record2DB) {
			    recordToDB(pluginName);
			}
			Map<String,String> params = new HashMap<String,String>();
			params.put("pluginName", pluginName);
			 try {
		        // The template receives the plugin name as the pluginName parameter. A write
		        // failure is only logged.
		        WebUtils.writeOutTemplate("/com/fr/web/html/plugin/plugin_expire.html", res, params);
		     } catch (IOException e) {
		    	FRContext.getLogger().error(e.getMessage());
		     }
		}
	}
	

    public static void showExpireMessageOnDesigner(PluginLicense pluginLicense, boolean record2DB) {
        if (pluginLicense != null) {
            PluginLoader loader = PluginLoader.getLoader();
            Plugin plugin = loader.getPluginById(pluginLicense.getPluginID());
            String pluginName = plugin.getName();
            if(record2DB) {
                recordToDB(pluginName);
            }
            // DEFAULT_OPTION shows a single OK button. Only OK opens the browser; closing the
            // dialog does nothing more.
            if (JOptionPane.showConfirmDialog(null,
                    pluginName + Inter.getLocText("FR-Designer-Plugin_Expire_Dialog_Text"),
                    Inter.getLocText("FR-Designer-Plugin_Expire_Dialog_Title"),
                    JOptionPane.DEFAULT_OPTION,
                    JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION) {
                Desktop desktop = Desktop.getDesktop();
                try{
                    // FINERES_ADDON is opened in the system browser, and a failure to launch it is
                    // logged.
                    desktop.browse(URI.create(FINERES_ADDON));
                } catch (IOException e) {
                    FRContext.getLogger().error(e.getMessage());
                }

            }

        }
    }
	
	/**
	 * Only writes an error log line, using the same localized text as the dialog.
	 */
	private static void recordToDB(String pluginName) {
		//目前仅记录日志
		FRContext.getLogger().error(pluginName + Inter.getLocText("FR-Designer-Plugin_Expire_Dialog_Text") );
	}
	
}
