package com.fr.plugin.dependence;

import com.fr.general.GeneralContext;
import com.fr.stable.EnvChangedListener;
import com.fr.stable.web.ServletContext;
import com.fr.stable.web.ServletContextAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared registry mapping service ids to PluginServiceCreator instances. The static
 * block registers two listeners. When the servlet stops, each service first clears its log and is
 * then destroyed, and the registry is reset. When the environment changes, services are destroyed.
 * serviceStarted only reports that an entry exists for the id; it does not ask the service itself.
 */
public class PluginServiceManager {
    public static PluginServiceManager serviceManager = new PluginServiceManager();

    /**
     * destroyService replaces this map with a new empty one rather than clearing it.
     */
    Map<String, PluginServiceCreator> serviceMap = new HashMap<String, PluginServiceCreator>();

    static {
        ServletContext.addServletContextListener(new ServletContextAdapter() {
            @Override
            public void onServletStart() {
            }

            @Override
            public void onServletStop() {
                if (serviceManager != null) {
                    // Logs are cleared before destroyService runs, because destroyService empties
                    // the registry.
                    serviceManager.cleanServiceInfo();
                    serviceManager.destroyService();
                }
            }
        });
        GeneralContext.addEnvChangedListener(new EnvChangedListener() {
            @Override
            public void envChanged() {
                PluginServiceManager.envChanged();
            }
        });
    }

    public void addService(String serviceID, PluginServiceCreator pluginService) {
        // Adding an id that already exists replaces the old service without destroying it.
        this.serviceMap.put(serviceID, pluginService);
    }

    public static PluginServiceCreator getService(String serviceID) {
        return serviceManager.serviceMap.get(serviceID);
    }

    /**
     * Only this method is synchronized, on the class; addService and destroyService called
     * directly are not.
     */
    private static synchronized void envChanged() {
        serviceManager.destroyService();
    }

    public void destroyService() {
        for (Map.Entry<String, PluginServiceCreator> entry : serviceMap.entrySet()) {
            entry.getValue().destroyService();
        }
        this.serviceMap = new HashMap<String, PluginServiceCreator>();
    }

    private void cleanServiceInfo() {
        for (Map.Entry<String, PluginServiceCreator> entry : serviceMap.entrySet()) {
            entry.getValue().cleanServiceLog();
        }
    }

    public static boolean serviceStarted(String serviceID) {
        return serviceManager.serviceMap.get(serviceID) != null;
    }

}
