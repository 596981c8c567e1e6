/*
 * Abstract root module whose start sets up the shared formula, parameter, calculator, cache and
 * config registrations. It then records itself as started under the TopModule name and loads the
 * locale files the subclass names. A flag guards locale loading so it happens once per instance,
 * whether start or getRealInternationalName asks first.
 */
package com.fr.module;

import com.fr.base.BaseObjectTokenizer;
import com.fr.base.ConfigManager;
import com.fr.base.ConfigProvider;
import com.fr.base.Formula;
import com.fr.base.MultiFieldParameter;
import com.fr.base.Parameter;
import com.fr.base.ResultFormula;
import com.fr.cache.CacheProvider;
import com.fr.file.CacheManager;
import com.fr.general.BaseObjectXMLWriterFinder;
import com.fr.general.GeneralContext;
import com.fr.general.Inter;
import com.fr.general.ManagerFactory;
import com.fr.general.ModuleContext;
import com.fr.general.SiteCenter;
import com.fr.script.Calculator;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.module.Module;
import com.fr.stable.script.CalculatorProviderContext;
import com.fr.stable.script.ValueConverter;
import com.fr.stable.xml.ObjectTokenizer;
import com.fr.stable.xml.ObjectXMLWriterFinder;

public abstract class TopModule implements Module {
	
	/**
	 * Set after the first load; later calls to loadLocaleFiles do nothing, even if the locale has
	 * changed.
	 */
	private boolean hasLoadLocaleFiles = false;
		
	public void start() {
		// The return value is discarded; the call only ensures the singleton exists before the
		// registrations below.
		SiteCenter.getInstance();
		
		StableFactory.registerXMLDescription("Formula", new Formula());
		StableFactory.registerXMLDescription("TFC", new ResultFormula());
		StableFactory.registerXMLDescription("Parameter", new Parameter());
		StableFactory.registerXMLDescription("MultiFieldParameter", new MultiFieldParameter());
		CalculatorProviderContext.registerCalculatorProvider(Calculator.createCalculator());
		ManagerFactory.registerCacheProvider((CacheProvider) CacheManager.getProviderInstance());
		ManagerFactory.registerConfigProvider((ConfigProvider) ConfigManager.getProviderInstance());

        ModuleContext.registerStartedModule(TopModule.class.getName(), this);

		loadLocaleFiles();
	}

	private void loadLocaleFiles() {
		if (!hasLoadLocaleFiles) {
			for (String file : getLocaleFile()) {
				// Every file is loaded for the locale that is current at the first load.
				Inter.loadLocaleFile(GeneralContext.getLocale(), file);
			}
			hasLoadLocaleFiles = true;
		}
	}

    @Override
    public ValueConverter valueConverter() {
        return ValueConverter.DEFAULT;
    }

    /**
     * Returns a new tokenizer on each call.
     */
    public ObjectTokenizer startXMLReadObjectTokenizer() {
        return new BaseObjectTokenizer();
    }

    public ObjectXMLWriterFinder startObjectXMLWriterFinder() {
        return new BaseObjectXMLWriterFinder();
    }

	@Override
	public String getRealInternationalName() {
		// Makes localized text available even when this is asked before start.
		loadLocaleFiles();
		return getInterNationalName();
	}

	@Override
	public void startFinish() {
	}

	public void stop() {
	}
}
