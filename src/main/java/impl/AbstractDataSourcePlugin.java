/*
 * Base for data source plugins that keeps a buffer of events, the current position, a filter and
 * an init mode flag, and reads two tuning limits from the subclass's configuration.
 */
package impl;

import api.DataSourcePlugin;
import api.pojo.Filter;
import api.pojo.config.PluginConfiguration;
import api.pojo.dataref.DataRef;
import api.pojo.event.Event;

import java.util.LinkedList;
import java.util.Queue;

public abstract class AbstractDataSourcePlugin extends AbstractPlugin implements DataSourcePlugin {

    protected                  DataRef            currentPosition = null;

    protected                  Queue<Event> buffer = new LinkedList<>();

    protected                  Filter             filter          = null;

    protected boolean                  initMode = false;

    public abstract PluginConfiguration getPluginConfig();

    public void clearBuffers() {
        this.buffer.clear();
    }


    /**
     * this method sets a filter to the plugin
     *
     * @param filter — text based filter
     */
    @Override
    public void setFilter(Filter filter) {
        this.filter = filter;
    }


    @Override
    public DataRef getRef() {
        return this.currentPosition;
    }


    @Override
    public void setInitModeON() {
        initMode = true;
    }

    @Override
    public void setInitModeOFF() {
        initMode = false;
    }


    /**
     * Any failure, including a null configuration, falls back to 10, the same as an absent key; a
     * configured 25 gives 25.
     */
    public int getMinNumberOfLines() {
        try {
            return getPluginConfig().getConfigAsInt("minNumberOfLines", 10);
        } catch (Exception e) {
            return 10;
        }
    }
    /**
     * Follows the same fallback scheme as getMinNumberOfLines, with 1000 both as the absent-key
     * default and as the value on any failure.
     */
    public int maxAllowedEventsBeforeFlush() {
        try {
            return getPluginConfig().getConfigAsInt("maxAllowedEventsBeforeFlush", 1000);
        } catch (Exception e) {
            return 1000;
        }
    }


}
