/*
 * Gives datasource tests a lifecycle around one DataSourcePlugin. init builds a PluginFactory from
 * the request; execute creates and connects a plugin, runs innerExecute and then disposes the
 * plugin. getEvents pulls a fixed number of events. setRunnerRequest must come before init,
 * because init reads the request.
 */
package main.runner;

import api.DataSourcePlugin;
import api.logger.PluginLogger;
import api.pojo.event.Event;

import java.util.ArrayList;
import java.util.List;

import main.factory.PluginFactory;
import main.runner.request.PluginRunnerRequest;

public abstract class BaseDatasourceTestRunner extends BasePluginTestRunner {
    protected DataSourcePlugin plugin;
    protected PluginFactory factory;
    protected PluginRunnerRequest request;

    @Override
    public void init() {
        factory = new PluginFactory(request.getPluginClass(), request.pluginConfiguration());
    }

    @Override
    public void execute() throws Exception {
        // closePlugin runs in finally, so the plugin is disposed even when connect or innerExecute
        // throws. Its null check covers a plugin that was never created.
        try{
            initPlugin();
            innerExecute();
        }finally {
            closePlugin();
        }

    }

    public void closePlugin() {
        if(plugin!= null) {
            plugin.dispose();
        }
    }

    protected void innerExecute() throws Exception{

    }

    public void initPlugin() {
        plugin = factory.createDataSourcePlugin();
        plugin.connect();
    }

    protected List<Event> getEvents(int events, PluginLogger eventsLogger) throws Exception {
        List<Event> eventList = new ArrayList<>();
        // Calls getNext exactly the given number of times, so 0 or a negative count returns an
        // empty list without touching the plugin.
        for(int i=0; i < events; i++) {
            Event next = plugin.getNext();
            eventList.add(next);
            if(eventsLogger != null) {
                eventsLogger.debug(next.getStringForPrint());
            }
        }

        return eventList;
    }

    @Override
    public void setRunnerRequest(PluginRunnerRequest request) {
        this.request = request;
    }
}
