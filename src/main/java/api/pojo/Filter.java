package api.pojo;

import java.time.Instant;

/**
 * Time bounds for reading; either end may be null, meaning no bound on that side.
 */
public class Filter {
    protected Instant startTime;
    protected Instant endTime;

    /**
     * Returns null when no lower bound was set, so callers must check before comparing it.
     */
    public Instant getStartTime() {
        return startTime;
    }

    public void setStartTime(Instant startTime) {
        this.startTime = startTime;
    }

    public Instant getEndTime() {
        return endTime;
    }

    public void setEndTime(Instant endTime) {
        this.endTime = endTime;
    }
}
