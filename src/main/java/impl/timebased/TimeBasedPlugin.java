/*
 * Base for data sources that pull JSON records from an HTTP provider by time window and return
 * them one at a time, keeping the position in a TimeDataRef. When the buffer is empty, getNext
 * refills it by stepping through windows of the configured length from the starting time until
 * events arrive or the latest allowed time is reached, then stores the end of the last window as
 * the last point pulled. Within a window, records are fetched either by following a next token or
 * by narrowing the window past the newest event already gathered. They build up in tempBuffer and
 * move to the shared buffer only when the whole window succeeded. Subclasses supply the request,
 * the record extraction, the token handling and each event's id and time.
 */
package impl.timebased;

import api.Direction;
import api.exeptions.PluginBadConfigException;
import api.exeptions.PluginErrorResponseException;
import api.exeptions.PluginIllegalStateException;
import api.pojo.dataref.DataRef;
import api.pojo.dataref.TimeDataRef;
import api.pojo.event.Event;
import api.pojo.event.JsonEvent;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpResponse;

import impl.AbstractDataSourcePlugin;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public abstract class TimeBasedPlugin extends AbstractDataSourcePlugin {


    /**
     * Sentinel that getStartingTime compares by reference, not by value.
     */
    public static final Instant DEFAULT_TIME = Instant.MIN;
    public static final Comparator<JsonEvent> JSON_WRAPPER_BY_TIME_COMPARATOR =
            Comparator.comparing(JsonEvent::getTime);

    /**
     * Key in localConfig for the provider's paging token.
     */
    public static final String NEXT_TOKEN = "NEXT_TOKEN";


    /**
     * Events gathered for the window in progress. They reach the buffer only when the whole window
     * succeeds.
     */
    protected List<JsonEvent> tempBuffer = new ArrayList<>();

    protected Map<String, String> localConfig = new HashMap<>();

    /**
     * Used only when the configuration says records are given as URLs, to replace each URL with
     * record content.
     */
    protected abstract List<String> getRecordsFromUrlList(List<String> records);

    /**
     * Called only in token flow and only for a page with records. Paging stops unless this leaves
     * a non-empty value under NEXT_TOKEN in localConfig.
     */
    protected abstract void extractNextToken(XpoLogHttpResponse response) throws JsonProcessingException;

    protected abstract List<String> extractRecordsFromEvent(String content) throws Exception;

    protected abstract XpoLogHttpResponse sendRequest(Instant startTime, Instant endTime) throws Exception;


    /**
     * Throws when there is no position yet, because instanceof is false for null.
     */
    protected TimeDataRef getTimedDataRef() {
        return getTimedDataRef(currentPosition);
    }


    protected TimeDataRef getTimedDataRef(DataRef dataRef) {

        if (dataRef instanceof TimeDataRef) {
            return (TimeDataRef) dataRef;
        }

        throw new PluginBadConfigException("currentPosition is not time based");
    }


    protected TimeDataRef createNewDataRefObject() {
        return new TimeDataRef();
    }

    /**
     * A null ref resets the position without clearing buffers. A real ref clears them so that
     * events fetched for the old position are not returned.
     */
    @Override
    public void goToRef(DataRef ref) {
        if (ref == null) {
            currentPosition = null;
            return;
        }
        if (!(ref instanceof TimeDataRef)) {
            throw new PluginIllegalStateException("Reference is not type of TimeDataRef");
        }
        clearBuffers();
        currentPosition = ref;
        if (isReferenceBroken()) {
            logger.error("dataRef was broken. the old reference was : with the time of  " +
                    getTimedDataRef().getLastPointPulled() +
                    (getTimedDataRef().getEvent() != null ? " and event of "
                            + getTimedDataRef().getEvent().getStringForPrint() : " "));
            fixReference();
        }
    }


    /**
     * Example: with a look-back of 86400000 ms (one day), a last point pulled two days ago counts
     * as broken. A null last point never does.
     */
    protected boolean isReferenceBroken() {

        Instant lastValid = getLastValidPoint();

        return getTimedDataRef().getLastPointPulled() != null && getTimedDataRef().getLastPointPulled().isBefore(lastValid);
    }


    /**
     * Moves the last point pulled up to the oldest allowed time, and also uses that time when the
     * last point is null.
     */
    protected void fixReference() {

        Instant newRefPoint = getTimedDataRef().getLastPointPulled();
        Instant lastValidPoint = getLastValidPoint();
        if (newRefPoint != null) {
            if (newRefPoint.isBefore(lastValidPoint)) {
                newRefPoint = lastValidPoint;
            }
        } else {
            newRefPoint = lastValidPoint;
        }

        getTimedDataRef().setLastPointPulled(newRefPoint);
    }


    protected Instant getLastValidPoint() {
        return Instant.now().minus(pluginConfig.getConfigAsLong(TimedPluginConfiguration.MAX_MILLIS_TO_GO_BACK),
                ChronoUnit.MILLIS);

    }


    /**
     * Takes the later of the filter start and the look-back limit. Example: with a filter starting
     * three days ago and a one-day look-back, reading starts one day ago.
     */
    protected Instant getTimeOfFirstPossibleEvent() {

        try {
            //The earliest possible position, derived from the current time and the maximum number of milliseconds to go back.
            long maxMillisToGoBack = getPluginConfig().getMaxMillisToGoBack();
            Instant earliestTimeFromConfig = Instant.now().minus(maxMillisToGoBack, ChronoUnit.MILLIS);

            if (filter == null || filter.getStartTime() == null) {
                return earliestTimeFromConfig;
            } else {
                return getLatest(filter.getStartTime(), earliestTimeFromConfig);
            }
        } catch (Exception e) {
            throw new PluginBadConfigException("failed to get earliest possible time", e);
        }
    }

    /**
     * Takes the earlier of the filter end and now plus the configured forward allowance.
     */
    protected Instant getTimeOfLastPossibleEvent() {

        long maxMillisToGoForward = pluginConfig.getConfigAsLong(TimedPluginConfiguration.MAX_MILLIS_TO_GO_FORWARD);
        Instant latestTimeFromConfig = Instant.now().plus(maxMillisToGoForward, ChronoUnit.MILLIS);
        try {
            if (filter == null || filter.getEndTime() == null) {
                return latestTimeFromConfig;
            } else {
                return getEarliest(filter.getEndTime(), latestTimeFromConfig);
            }
        } catch (Exception e) {
            throw new PluginBadConfigException("failed to get earliest possible time", e);
        }
    }


    /**
     * Either all events of the window are added to the buffer or none are. A failure throws, so
     * the caller does not record this window as pulled.
     */
    protected void requestByTimeFrame(Instant startTime, Instant endTime) {
        //we clear the temp buffer
        tempBuffer.clear();

        /*
        when we finish to extract the events, they are saved temporary to the tempBuffer. if there were no errors, we copy them to the buffer,
        and clear the tempBuffer for next time. if any error occurred, the events are not copied to the buffer, and the failure is thrown
        so the window is not passed over
         */
        if (eventsByTimeFrame(startTime, endTime)) {
            buffer.addAll(tempBuffer);
            tempBuffer.clear();
        } else {
            throw new PluginIllegalStateException("failed at collecting events between " + startTime + " and " + endTime);
        }
    }


    /**
     * Returns true when collection finished and false when an exception was logged, except for
     * provider error responses, which are rethrown. Token flow reuses the same window bounds on
     * every page.
     */
    protected boolean eventsByTimeFrame(Instant startTime, Instant endTime) {

        Instant curStartTime = startTime;
        Instant curEndTime = endTime;
        JsonEvent latestEvent = null;
        boolean responseContainedValidData;

        // Drops any token left from an earlier window so that paging starts fresh.
        localConfig.put(NEXT_TOKEN, null);

        try {

            if (getPluginConfig().isActivateNextTokenFlow()) {

                String nextToken;

                do {
                    loadEventsFromSingleRequestAndReturnIsValid(startTime, endTime);
                    nextToken = localConfig.get(NEXT_TOKEN);

                } while (StringUtils.isNotEmpty(nextToken));

            } else {
                //change start or end time according to direction -  ignore if no Events were found
                do {

                    // The first pass uses the whole window.
                    if (tempBuffer.isEmpty()) {
                        curStartTime = startTime;
                        curEndTime = endTime;
                    } else {

                        //latest event will be the max time of all events
                        latestEvent = Collections.max(tempBuffer, JSON_WRAPPER_BY_TIME_COMPARATOR);
                        long millisToShift = getPluginConfig().getWindowTimeInMillis();
                        if (getPluginConfig().getDirection() == Direction.BACKWARD) {
                            curEndTime = latestEvent.getTime();
                            curEndTime = curEndTime.minusMillis(millisToShift);
                        } else {
                            curStartTime = latestEvent.getTime();
                            curStartTime = curStartTime.plusMillis(millisToShift);
                        }
                    }
                    // The loop stops once the window is used up or a request adds no new in-window
                    // event.
                    if (curStartTime.isAfter(curEndTime)) {
                        responseContainedValidData = false;
                    } else {
                        responseContainedValidData = loadEventsFromSingleRequestAndReturnIsValid(curStartTime, curEndTime);
                    }

                } while (responseContainedValidData);
            }

            return true;

        } catch (PluginErrorResponseException e) {
            throw e;
        } catch (Exception e) {
            logger.error("failed at collecting events", e);
        }

        return false;
    }

    private boolean loadEventsFromSingleRequestAndReturnIsValid(Instant startTime, Instant endTime) throws Exception {
        List<String> records = getRecordsFromSingleRequest(startTime, endTime);
        return loadFromListToLocalBuffer(records, startTime, endTime);
    }


    private List<String> getRecordsFromSingleRequest(Instant startTime, Instant endTime) throws Exception {
        // The throttle pause follows every request, whether or not it succeeds.
        long sleepTime = pluginConfig.getConfigAsLong(TimedPluginConfiguration.THROTTLE_SLEEP);

        XpoLogHttpResponse response = sendRequest(startTime, endTime);

        if (response == null) {
            throw new PluginIllegalStateException("getRecordsFromSingleRequest, the response is null");
        }
        if (sleepTime > 0) {
            Thread.sleep(sleepTime);
        }
        // A status outside the configured OK list is logged and thrown as
        // PluginErrorResponseException, which eventsByTimeFrame passes on instead of returning
        // false.
        if (getPluginConfig().getListOfOkHttpStatuses().contains(response.getStatusCode())) {

            String content = response.getContent();

            List<String> records = extractRecordsFromEvent(content);

            if (getPluginConfig().isActivateNextTokenFlow()) {

                if (!records.isEmpty()) {
                    extractNextToken(response);
                } else {
                    // An empty page clears the token, which ends token paging.
                    localConfig.put(NEXT_TOKEN, null);
                }
            }

            if (getPluginConfig().isRecordGivenAsUrl()) {
                records = getRecordsFromUrlList(records);
            }

            return records;
        }

        logger.error("getRecordsFromSingleRequest, response was not successful. statusCode = " + response.getStatusCode() +
                ", startTime = " + startTime + ", endTime = " + endTime + ", content = " + response.getContent());
        throw new PluginErrorResponseException("the response from the provider wasn't successful, please see the errors");
    }


    /**
     * Converts records, stopping at the first one whose id equals the last returned event or whose
     * time is before it, so events already returned are not repeated. Records are read in list
     * order for BACKWARD and in reverse otherwise. Kept records must fall in the window, start
     * inclusive and end exclusive, and are sorted by time. A record that fails to parse ends the
     * window as failed.
     */
    private boolean loadFromListToLocalBuffer(List<String> records, Instant startTime, Instant endTime) {

        if (records.isEmpty()) {
            return false;
        }

        int lastIndex = records.size() - 1;
        List<JsonEvent> newRecords = new ArrayList<>();

        for (int i = 0; i < records.size(); i++) {
            try {
                String recordToConvert;

                if (getPluginConfig().getDirection() == Direction.BACKWARD) {
                    recordToConvert = records.get(i);
                } else {
                    recordToConvert = records.get(lastIndex - i);
                }
                ObjectNode event = mapper.readValue(recordToConvert, ObjectNode.class);

                JsonEvent curRecord = eventObjectToJsonWrapper(event);

                if (((currentPosition != null) &&
                        ((getTimedDataRef().getEvent() != null && getTimedDataRef().getEvent().getId().equals(curRecord.getId())) ||
                                (getTimedDataRef().getEvent() != null && getTimedDataRef().getEvent().getTime().isAfter(curRecord.getTime()))))) {
                    break;
                }
                newRecords.add(curRecord);

            } catch (Exception e) {
                throw new PluginIllegalStateException(e);
            }
        }
        newRecords = newRecords.stream()
                .filter(record -> ((!record.getTime().isBefore(startTime)) && record.getTime().isBefore(endTime)))
                .sorted(JSON_WRAPPER_BY_TIME_COMPARATOR).collect(Collectors.toList());

        // Adding at index 0 puts this page ahead of the events from earlier requests.
        tempBuffer.addAll(0, newRecords);

        return !newRecords.isEmpty();
    }


    private JsonEvent eventObjectToJsonWrapper(ObjectNode event) {

        String id = getIdFromEvent(event);
        Instant timeFieldInstant = getTimeFromEvent(event);
        return new JsonEvent(id, timeFieldInstant, event);
    }


    public abstract Instant getTimeFromEvent(Object event);


    public abstract String getIdFromEvent(Object event);

    @Override
    public Event getNext() throws Exception {
        // By default a new load happens only when the buffer is empty.
        if (isRefreshRequired()) {
            loadBufferThatBeginsFrom(getStartingTime(currentPosition));
        }

        if (buffer.isEmpty()) {
            return null;
        }
        return getNextDataElement();
    }

    protected boolean isRefreshRequired() {
        return buffer.isEmpty();
    }


    private Event getNextDataElement() {
        Event event = buffer.poll();
        if (event != null) {
            // Each returned event is stored in the position so that the next load can skip it and
            // everything older.
            getTimedDataRef().setEvent((JsonEvent) event);
        }
        return event;
    }


    /**
     * A null position starts at the earliest allowed time. Otherwise loading starts at the earlier
     * of the last event's time and the last point pulled, so events between the two are fetched
     * again and filtered.
     */
    public Instant getStartingTime(DataRef currentPosition) {

        if (currentPosition == null) {
            return getTimeOfFirstPossibleEvent();
        }

        if (currentPosition instanceof TimeDataRef) {

            /*
            we start from the earlier of the last event's time and the last point pulled.
             */

            TimeDataRef currentTimePosition = (TimeDataRef) currentPosition;

            // Only the DEFAULT_TIME instance itself triggers this; an equal Instant obtained
            // elsewhere does not.
            if ((currentTimePosition.getLastPointPulled() == DEFAULT_TIME &&
                    (getTimedDataRef(currentPosition).getEvent() == null ||
                            getTimedDataRef(currentPosition).getEvent().getTime() == DEFAULT_TIME))) {
                throw new PluginBadConfigException("both times are null and we dont have point to refer to ");
            }
            if (getTimedDataRef(currentPosition).getEvent() != null) {
                return getEarliest(getTimedDataRef(currentPosition).getEvent().getTime(), ((TimeDataRef) currentPosition).getLastPointPulled());
            }
            return currentTimePosition.getLastPointPulled();
        }

        throw new PluginIllegalStateException("in timed plugin the dataref should be from type time");
    }


    protected Instant getEarliest(Instant first, Instant second) {

        return first.isBefore(second) ? first : second;
    }


    protected Instant getLatest(Instant first, Instant second) {

        return first.isAfter(second) ? first : second;
    }


    /**
     * Example: with a 3600000 ms window, a start at 10:00 and a latest time of 12:30, windows
     * 10-11, 11-12 and 12-12:30 are requested until one of them fills the buffer.
     */
    protected void loadBufferThatBeginsFrom(Instant timestamp) {

        long timePeriodForBufferInMillis = getPluginConfig().getWindowTimeInMillis();
        Instant latestPossibleTime = getTimeOfLastPossibleEvent();

        Instant timeFrameEnd = timestamp;
        Instant timeFrameStart;

        do {

            timeFrameStart = timeFrameEnd;
            timeFrameEnd = timeFrameStart.plus(timePeriodForBufferInMillis, ChronoUnit.MILLIS);

            if (timeFrameEnd.isAfter(latestPossibleTime)) {
                timeFrameEnd = latestPossibleTime;
            }
            // A zero-length window means the latest time has been reached, so no request is sent.
            if (timeFrameStart.equals(timeFrameEnd)) {
                break;
            }
            try {
                requestByTimeFrame(timeFrameStart, timeFrameEnd);
            } catch (Exception e) {
                logger.error("request failed , stopping collection", e);
                throw e;
            }

        } while (buffer.isEmpty() && timeFrameEnd != latestPossibleTime);

        if (currentPosition == null) {
            currentPosition = createNewDataRefObject();
        }

        // Stored even when nothing was found, so the next load goes on from here rather than
        // re-reading empty windows.
        getTimedDataRef().setLastPointPulled(timeFrameEnd);
    }

    @Override
    public void clearBuffers() {
        super.clearBuffers();
        // The window in progress is dropped along with the shared buffer.
        tempBuffer.clear();
    }

    @Override
    public Class<? extends DataRef> getReferenceClassType() {
        return TimeDataRef.class;
    }


    @Override
    public TimedPluginConfiguration getPluginConfig() {
        // Assumes that init stored a TimedPluginConfiguration; any other type fails with
        // ClassCastException.
        return (TimedPluginConfiguration) pluginConfig;
    }
}
