/*
 * Concrete server module that supplies the lists ServerModule.start registers: web services,
 * client script and style paths, unit-test scripts and the locale file. Its start first runs the
 * whole inherited startup. It then publishes the plugin class manager and the plugin error
 * collector as marked objects. The list methods are called back from the superclasses during that
 * startup, so they must work before this class's own start body runs.
 */
package com.fr.module;

import com.fr.general.Inter;
import com.fr.plugin.ExtraClassManager;
import com.fr.plugin.PluginCollector;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.ClusterService;
import com.fr.web.core.A.LayoutService;
import com.fr.web.core.A.WidgetService;

public class BaseModule extends ServerModule {

	@Override
	public void start() {
		// super.start already calls this class's list methods and records the started-module
		// entries; the two marked objects below are registered only after that.
		super.start();
		StableFactory.registerMarkedObject("ExtraClassManager", ExtraClassManager.getInstance());
		StableFactory.registerMarkedObject("PluginErrorCollector", PluginCollector.getCollector());
	}

	@Override
	public Service[] service4Register() {
		// ServerModule.start places plugin-supplied services ahead of these three.
		return new Service[]{
			new ClusterService(),
			new LayoutService(),
			new WidgetService(),
		};
	}

	@Override
	public WebletCreator[] webletCreator4Register() {
		// Empty, so the weblet registration loop in ServerModule.start registers nothing for this
		// module.
		return new WebletCreator[]{
		};
	}

	@Override
	public String[] getFiles4WebUnitTest() {
		return new String[]{
				"/com/fr/web/core/js/test.jquery.base.js",
				"/com/fr/web/core/js/test.jquery.format.js",
				"/com/fr/web/core/js/test.jquery.ux.js",
				"/com/fr/web/core/js/test.widget.ux.js",
				"/com/fr/web/core/js/test.jLayout.js",
		};
	}

	@Override
	public String[] getFiles4WebClient() {
		// These paths are handed to the finereport.js group in array order, and plugin script
		// paths are appended after them.
		return new String[]{
				"/com/fr/web/load.js",
				"/com/fr/web/core/js/events.js",
				"/com/fr/web/core/js/jquery.base.js",
				"/com/fr/web/core/js/jquery.format.js",
				"/com/fr/web/core/js/jquery.observer.js",
				"/com/fr/web/core/js/jquery.widget.js",
				"/com/fr/web/core/js/jquery.message.js",
				"/com/fr/web/core/js/jLayout.js",
				"/com/fr/web/core/js/third/jquery.sizes.js",
				"/com/fr/web/core/js/jquery.jlayout.js",
				"/com/fr/web/core/js/jquery.caretInsert.js",
				"/com/fr/web/core/js/jquery.date.js",
				"/com/fr/web/core/js/widget.layout.js",
				"/com/fr/web/core/js/jquery.tools.js",
				"/com/fr/web/core/js/jquery.watermark.js",
                "/com/fr/web/core/js/widget.container.js",

                "/com/fr/web/core/js/widget/widget.quicklist.js",
                "/com/fr/web/core/js/widget/widget.quickbutton.js",
				"/com/fr/web/core/js/widget/widget.grid.js",
				"/com/fr/web/core/js/widget/widget.quickgrid.js",
				"/com/fr/web/core/js/widget/widget.asygngrid.js",
				"/com/fr/web/core/js/core.bridge.js"

		};

	}

	@Override
	public String[] getChartFiles4WebClient() {
		// No chart scripts for either chart group.
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

	@Override
	public String[] getChartFiles4IEWebClient() {
		return ArrayUtils.EMPTY_STRING_ARRAY;
	}

    private String[] getCommonCSSFiles4WebClient() {
        return new String[]{
                "/com/fr/web/core/css/widget/basic/widget.quickgrid.css",
                "/com/fr/web/core/css/widget/basic/widget.quickbutton.css",
                "/com/fr/web/core/css/widget/basic/widget.quicklist.css",
                "/com/fr/web/core/css/widget/basic/widget.container.css",
                "/com/fr/web/core/css/widget/basic/widget.message.css",
        };
    }

	@Override
	public String[] getCssFiles4WebClient() {
		// ServerModule registers this list under finereport.css.
		return getCommonCSSFiles4WebClient();
	}

	/**
	 * Read by TopModule.loadLocaleFiles, and passed to StableFactory.registerLocaleFile in
	 * ServerModule.start.
	 */
	public String[] getLocaleFile() {
		return new String[]{
				"com/fr/general/locale/fr"
		};
	}

	public String getInterNationalName(){
		// The "baseModule" key resolves against the loaded locale files;
		// TopModule.getRealInternationalName loads them before calling this.
		return Inter.getLocText("baseModule");
	}
}
