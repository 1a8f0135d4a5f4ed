/*
 * Asks the plugin for everything from a start point timeToGoBackInMillis before now, reading until
 * getNext returns null. It fails if reading is still going on after infiniteLoopTimeout
 * milliseconds. It runs inside the base execute, which connects the plugin before and disposes it
 * after, and each event is written to events.txt.
 */
package main.test.datasource;

import api.exeptions.PluginIllegalStateException;
import api.logger.PluginLogger;
import api.logger.PluginLoggerImpl;
import api.pojo.Filter;
import api.pojo.event.Event;

import java.nio.file.Paths;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import main.runner.BaseDatasourceTestRunner;

public class GetLastEventsTest extends BaseDatasourceTestRunner {

    public static final String TIME_TO_GO_BACK_IN_MILLIS = "timeToGoBackInMillis";
    public static final String INFINITE_LOOP_TIMEOUT = "infiniteLoopTimeout";


    @Override
    public void innerExecute() throws Exception {
        long timeToGoBackInMillis = Long.parseLong(testingProps.getProperty(TIME_TO_GO_BACK_IN_MILLIS));
        long infiniteLoopTimeout = Long.parseLong(testingProps.getProperty(INFINITE_LOOP_TIMEOUT));

        PluginLogger logger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"pluginLog.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);
        PluginLogger eventsLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"events.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);
        plugin.setLogger(logger);

        getEvents(Instant.now().minus(timeToGoBackInMillis,ChronoUnit.MILLIS),infiniteLoopTimeout,eventsLogger);
    }

    /**
     * Its signature differs from the base getEvents, so it is an overload. The filter is set
     * before the first getNext.
     */
    private List<Event> getEvents(Instant startTime, long infiniteLoopTimeout, PluginLogger logger) throws Exception {
        long initializationTime = Instant.now().toEpochMilli();
        Filter filter = new Filter();
        filter.setStartTime(startTime);
        plugin.setFilter(filter);
        Event next = null;
        List<Event> eventList = new ArrayList<>();
        long currentTime;

        // Time is checked only after an event arrives, so one slow getNext is not cut short. With
        // a timeout of 60000 starting at T, an event returned at T+60001 ends the loop and throws.
        // A null at any point returns the list normally.
        do{
            next = plugin.getNext();
            if(next ==null) {
                return eventList;
            }
            eventList.add(next);
            logger.debug(next.getStringForPrint());
            currentTime= Instant.now().toEpochMilli();
        }while(currentTime <= (initializationTime+infiniteLoopTimeout));

        // next here is the last event added and cannot be null, because a null returns earlier.
        throw new PluginIllegalStateException("we exceeded the timeout time, so either the plugin didn't manage to collect all data " +
                "or it got to infinte loop\n the last event that was collected was : "+ next);
    }
}
