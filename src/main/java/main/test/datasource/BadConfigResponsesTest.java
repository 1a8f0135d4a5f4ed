/*
 * Checks how a datasource plugin reacts to bad configuration by corrupting one formData field at a
 * time, then connecting and reading one event. It replaces execute, so each round creates and
 * disposes its own plugin. Results go to events.txt: a read that succeeds is logged as an error,
 * and a failure is logged with its exception.
 */
package main.test.datasource;

import api.logger.PluginLogger;
import api.logger.PluginLoggerImpl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Paths;
import java.util.Iterator;

import main.runner.BaseDatasourceTestRunner;

public class BadConfigResponsesTest extends BaseDatasourceTestRunner {

    @Override
    public void execute() throws Exception {
        PluginLogger eventsLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"events.txt"),true, PluginLoggerImpl.LoggingLevel.ERROR);
        // The node is edited in place. The factory holds the same configuration object, so each
        // plugin created below sees the tampered value.
        ObjectNode configurationRequest = (ObjectNode) request.pluginConfiguration().get("formData");
        Iterator<String> it = configurationRequest.fieldNames();

        while (it.hasNext()){
            String key = it.next();
           // The node itself is kept, so fields of any kind are put back as they were.
           JsonNode origValue = configurationRequest.get(key);
           configurationRequest.put(key,"XXXX__TAMPERED__DATA__XXXX");
           PluginLogger logger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"tampered_"+key+".txt"),true, PluginLoggerImpl.LoggingLevel.ERROR);
           plugin = factory.createDataSourcePlugin();
           try{
               plugin.connect();
               plugin.setLogger(logger);
               getEvents(1,eventsLogger);
               eventsLogger.error("get events succeeded when it shouldn't have. the tempered key was "+key);
           }catch (Exception e){
               eventsLogger.error("get events failed");
               eventsLogger.error("the error was ",e);
           }
           plugin.dispose();
           // Restoring the field after dispose keeps only one field wrong in each round.
           configurationRequest.set(key,origValue);
        }
    }
}
