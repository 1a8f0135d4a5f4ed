/*
 * Holds what every test runner shares: the properties set by RunnerFactory, two loggers that
 * subclasses assign and destroy disposes, and a log folder for each class.
 */
package main.runner;

import api.logger.PluginLogger;
import api.pojo.event.Event;

import java.util.List;
import java.util.Properties;

public abstract class BasePluginTestRunner implements PluginTestRunner {

    protected Properties testingProps;
    protected PluginLogger pluginLogger;
    protected PluginLogger runnerLogger;
    /**
     * Built from the runtime class, so each subclass logs to its own folder, for example
     * test/log/main.test.datasource.GetFirstXEventsTest/.
     */
    public String BASE_LOG_PATH = "test/log/"+ getClass().getName() + "/";

    @Override
    public void setRunnerProperties(Properties testingProps) {
        this.testingProps = testingProps;
    }

    @Override
    public void init() {

    }

    @Override
    public void destroy() {
        if(pluginLogger != null) {
            pluginLogger.dispose();
        }

        if(runnerLogger != null) {
            runnerLogger.dispose();
        }
    }

    protected void printEventsToLogger(PluginLogger logger, List<Event> events) {
        // A null logger or a null or empty list writes nothing.
        if(logger == null || events == null || events.isEmpty()) {
            return;
        }

        for(Event event : events) {
            logger.debug(event.getStringForPrint());
        }

    }
}
