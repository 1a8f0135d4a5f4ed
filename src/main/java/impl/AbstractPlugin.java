/*
 * Common plugin base holding a JSON mapper, a logger that defaults to a no-op, an optional HTTP
 * service and the plugin configuration; dispose releases the logger when it is a PluginLogger.
 */
package impl;

import api.Plugin;
import api.logger.NoOpLogger;
import api.logger.PluginLogger;
import api.pojo.config.PluginConfiguration;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.xpolog.plugins.common.interfaces.XpoLogLogger;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpService;

public abstract class AbstractPlugin implements Plugin {

    public ObjectMapper      mapper;

    protected XpoLogLogger    logger = new NoOpLogger();

    protected XpoLogHttpService httpService = null;

    protected PluginConfiguration pluginConfig;

    {
        // Each instance gets its own mapper, with every Jackson module found on the classpath
        // registered.
        mapper = new ObjectMapper().findAndRegisterModules();
    }

    @Override
    public void setLogger(XpoLogLogger logger) {
        this.logger = logger;
    }

    @Override
    public void setHttpManager(XpoLogHttpService xpologHttpService) {
        // A null service is ignored, keeping any previously set one.
        if(xpologHttpService != null) {
            this.httpService = xpologHttpService;
        }
    }



    @Override
    public void dispose() {

        if (logger instanceof PluginLogger) {
            ((PluginLogger) logger).dispose();
        }

    }
}
