/*
 * Abstract module that, on start, registers a concrete module's services, weblet creators, client
 * scripts, styles, unit-test scripts and locale files with the shared factories. It merges in
 * plugin-supplied services and file paths. Subclasses only provide the lists through the abstract
 * methods. A producer registered with the message transponder lets the script and style lists be
 * pushed again on request. stop removes the producers this instance added, so start must run first
 * for stop to have anything to remove.
 */
package com.fr.module;

import com.fr.base.DefaultNameSpace;
import com.fr.general.ModuleContext;
import com.fr.plugin.ExtraClassManager;
import com.fr.stable.ArrayUtils;
import com.fr.stable.bridge.StableFactory;
import com.fr.stable.bridge.event.StableFactoryMessageTransponder;
import com.fr.stable.bridge.event.StableFactoryProducer;
import com.fr.stable.bridge.event.StableFactoryResourceType;
import com.fr.stable.fun.CssFileHandler;
import com.fr.stable.fun.JavaScriptFileHandler;
import com.fr.stable.fun.Service;
import com.fr.stable.web.WebletCreator;
import com.fr.web.core.A.ClusterAttachmentIdCreator;
import com.fr.web.core.ReportDispatcher;
import com.fr.web.factory.WebUnitManager;
import com.fr.web.factory.WebletFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public abstract class ServerModule extends TopModule {

	/**
	 * Producers this module registered with the transponder, kept so that stop can remove them.
	 * Being a HashSet, it stores a given producer only once.
	 */
	private Set<StableFactoryProducer> producers = new HashSet<StableFactoryProducer>();
		
	@Override
	public void start() {
		// TopModule.start runs first, so its registrations and the locale files are in place
		// before the ones below.
		super.start();
		StableFactory.registerMarkedObject("com.fr.stable.script.NameSpace", DefaultNameSpace.getInstance());

		
		// Plugin services come first in the combined array, followed by this module's own
		// services.
		ReportDispatcher.registerGroupService((Service[]) ArrayUtils.addAll(ExtraClassManager.getInstance().getServices(), service4Register()));
		
		WebletCreator[] webletCreators = webletCreator4Register();
		for (WebletCreator webletCreator : webletCreators) {
			WebletFactory.registerWebletCreator(webletCreator);
		}
		
		StableFactory.registerMarkedObject("AttachmentIDCreator", new ClusterAttachmentIdCreator());
		
        registerStableFactoryProducer();
        registerJavaScriptFiles();
        registerStyleFiles();
        StableFactory.registerStyleFiles("finereport.css", getCssFiles4WebClient());
        StableFactory.registerStyleFiles("finereport.css", getExtraCssFiles());
		WebUnitManager.getInstance().registerFiles4WebUnitTest(getFiles4WebUnitTest());
		StableFactory.registerLocaleFile(getLocaleFile());
		// Recorded under the ServerModule class name whatever the subclass is, in addition to the
		// TopModule entry made by super.start.
		ModuleContext.registerStartedModule(ServerModule.class.getName(), this);
	}

    private void registerStyleFiles() {
        StableFactory.registerStyleFiles("finereport.css", getCssFiles4WebClient());
        StableFactory.registerStyleFiles("finereport.css", getExtraCssFiles());
    }

    private void registerJavaScriptFiles() {
        StableFactory.registerJavaScriptFiles("finereport.js", getFiles4WebClient());
        // Plugin script paths follow the module's own paths in the finereport.js group.
        StableFactory.registerJavaScriptFiles("finereport.js", getExtraJavaScriptFiles());
        StableFactory.registerJavaScriptFiles("finereport.chart.js", getChartFiles4WebClient());
        StableFactory.registerJavaScriptFiles("chart_ie", getChartFiles4IEWebClient());
    }

    /**
     * Protected so subclasses can add their own producers; each one is remembered for removal in
     * stop.
     */
    protected void registerStableFactoryProducer(StableFactoryProducer producer, StableFactoryResourceType[] types){
        this.producers.add(producer);
        StableFactoryMessageTransponder.getInstance().addProducer(producer, types);
    }
    
    @Override
	public void stop() {
        removeRegisteredProducers();
    }

    protected void removeRegisteredProducers() {
        // Each remembered producer is detached from the transponder.
        for (StableFactoryProducer producer : this.producers) {
            StableFactoryMessageTransponder.getInstance().removeProducer(producer);
        }
    }

    private void registerStableFactoryProducer() {
        registerStableFactoryProducer(new StableFactoryProducer() {
            @Override
            public void reInject(StableFactoryResourceType type) {
                // Re-registers only the list matching the requested type, and ignores any other
                // type. Calling through ServerModule.this reaches the subclass's overridden list
                // methods.
                if (StableFactoryResourceType.TYPE_JS.equals(type)) {
                    ServerModule.this.registerJavaScriptFiles();
                } else if (StableFactoryResourceType.TYPE_CSS.equals(type)) {
                    ServerModule.this.registerStyleFiles();
                }
            }
        }, new StableFactoryResourceType[]{StableFactoryResourceType.TYPE_JS, StableFactoryResourceType.TYPE_CSS});
    }

    private String[] getExtraJavaScriptFiles() {
        Set<JavaScriptFileHandler> fileHandlers = ExtraClassManager.getInstance().getArray("JavaScriptFileHandler");
        // The LinkedHashSet drops duplicate paths but keeps first-seen order: handlers giving
        // [a,b] and [b,c] produce [a,b,c].
        Set<String> fileSet = new LinkedHashSet<String> ();
        for (JavaScriptFileHandler fileHandler : fileHandlers) {
            fileSet.addAll(Arrays.asList(fileHandler.pathsForFiles()));
        }
        return fileSet.toArray(new String[fileSet.size()]);
    }

    private String[] getExtraCssFiles() {
        Set<CssFileHandler> fileHandlers = ExtraClassManager.getInstance().getArray("CssFileHandler");
        // Same merge as for scripts, using the CssFileHandler plugins.
        Set<String> fileSet = new LinkedHashSet<String> ();
        for (CssFileHandler fileHandler : fileHandlers) {
            fileSet.addAll(Arrays.asList(fileHandler.pathsForFiles()));
        }
        return fileSet.toArray(new String[fileSet.size()]);
    }
    
	public abstract Service[] service4Register();

	public abstract WebletCreator[] webletCreator4Register();

	public abstract String[] getFiles4WebUnitTest();

	public abstract String[] getFiles4WebClient();


    public abstract String[] getChartFiles4WebClient();

	public abstract String[] getChartFiles4IEWebClient();

    public abstract String[] getCssFiles4WebClient();

}
