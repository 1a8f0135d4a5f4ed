/*
 * Reads the number of events set by amountOfEvents from the connected plugin, logging plugin
 * output to pluginLog.txt and each event to events.txt. The base execute connects the plugin
 * before and disposes it after.
 */
package main.test.datasource;

import api.logger.PluginLogger;
import api.logger.PluginLoggerImpl;

import java.nio.file.Paths;

import main.runner.BaseDatasourceTestRunner;

import utils.http.PluginHttpServiceImpl;

public class GetFirstXEventsTest extends BaseDatasourceTestRunner {

    public static final String AMOUNT_OF_EVENTS = "amountOfEvents";

    @Override
    public void innerExecute() throws Exception {
        // parseInt throws NumberFormatException when the property is missing or not a whole
        // number.
        int amountOfEvents = Integer.parseInt(testingProps.getProperty(AMOUNT_OF_EVENTS));
        PluginLogger logger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"pluginLog.txt"),true, PluginLoggerImpl.LoggingLevel.DEBUG);
        PluginLogger eventsLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"events.txt"),true, PluginLoggerImpl.LoggingLevel.DEBUG);
        plugin.setLogger(logger);
        plugin.setHttpManager(new PluginHttpServiceImpl());
        getEvents(amountOfEvents,eventsLogger);
    }
}
