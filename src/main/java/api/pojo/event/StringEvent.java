package api.pojo.event;

public class StringEvent extends Event{

    String event;

    public StringEvent(String event) {
        this.event = event;
    }

    /**
     * this event object is required in order to
     * 1. store the data without the need to parse it to json(the only thing needed is the timestamp)
     * 2. print the data to the ui regardless of the format
     *
     * @return the string required for the event to appear in the ui
     */
    @Override
    public String getStringForPrint() {
        // The raw string is returned unchanged, so no JSON parsing is needed to show it.
        return event;
    }

}
