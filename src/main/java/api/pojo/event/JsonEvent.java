package api.pojo.event;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.Instant;

/**
 * A JSON record with the id and time the plugin read from it; it prints as its JSON text.
 */
public class JsonEvent extends Event {

    /**
     * Id and time take no part in equality, so two events with the same JSON but different ids
     * compare equal.
     */
    protected String id;
    protected Instant time;
    protected ObjectNode event;

    public JsonEvent(String id, Instant time, ObjectNode event) {
        this.id = id;
        this.time = time;
        this.event = event;
    }

    public String getId() {
        return id;
    }

    public Instant getTime() {
        return time;
    }

    @Override
    public String getStringForPrint() {
        return event.toString();
    }
}
