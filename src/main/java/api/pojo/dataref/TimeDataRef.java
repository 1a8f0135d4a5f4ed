package api.pojo.dataref;

import api.pojo.event.JsonEvent;

import impl.timebased.TimeBasedPlugin;

import java.time.Instant;

/**
 * position data of a time based plugin: the feeding event and the last point in time pulled
 */
public class TimeDataRef extends DataRef {

    //the event which feeds the plugin
    protected JsonEvent event = null;

    //the point in time where the last event was verified to be received by the plugin
    private Instant     lastPointPulled = TimeBasedPlugin.DEFAULT_TIME;



    /**
     * The event feeding the plugin; null until set.
     */
    public JsonEvent getEvent() {
        return event;
    }

    public void setEvent(JsonEvent event) {
        this.event = event;
    }

    public Instant getLastPointPulled() {
        return lastPointPulled;
    }

    /**
     * Starts at TimeBasedPlugin.DEFAULT_TIME, so a plugin with no recorded position reads from
     * that default.
     */
    public void setLastPointPulled(Instant lastPointPulled) {
        this.lastPointPulled = lastPointPulled;
    }
}
