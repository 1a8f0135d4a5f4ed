package api.pojo.event;

/**
 * One event read by a data source. Two events are equal when they print the same.
 */
public abstract class Event {

    /**
     * Drives equals, hashCode and toString, so it must never return null; each of those calls it
     * directly.
     */
    public abstract String getStringForPrint();

    @Override
    public boolean equals(Object o) {
        return o instanceof Event && getStringForPrint().equals(((Event) o).getStringForPrint());
    }

    @Override
    public int hashCode() {
        return getStringForPrint().hashCode();
    }

    @Override
    public String toString() {
        return getStringForPrint();
    }
}
