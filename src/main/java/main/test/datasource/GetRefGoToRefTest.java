/*
 * Checks that reading in parts and resuming from a saved ref gives the same events as one
 * continuous read. Each part uses a new plugin that goes to the previous part's ref (null for the
 * first), reads amountOfEventInEachPart events and hands back its ref. Then one new plugin reads
 * the full count from the start, and the two lists are compared with equals. It replaces execute,
 * so it opens and closes plugins itself.
 */
package main.test.datasource;

import api.exeptions.TestFailedException;
import api.logger.PluginLoggerImpl;
import api.pojo.dataref.DataRef;
import api.pojo.event.Event;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import main.runner.BaseDatasourceTestRunner;

public class GetRefGoToRefTest extends BaseDatasourceTestRunner {


    public static final String AMOUNT_OF_EVENT_IN_EACH_PART = "amountOfEventInEachPart";
    public static final String NUMBER_OF_PARTS = "numberOfParts";

    @Override
    public void execute() throws Exception {
        List<Event> accumulationOfEvents = new ArrayList<>();
        int numberOfParts = Integer.parseInt(testingProps.getProperty(NUMBER_OF_PARTS));
        int amountOfEventInEachPart = Integer.parseInt(testingProps.getProperty(AMOUNT_OF_EVENT_IN_EACH_PART));

        runnerLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"runnerLog.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);
        DataRef ref = null;

        for(int i=0; i < numberOfParts ; i++) {
            initPlugin();
            pluginLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"pluginLog.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);
            // The ref from the previous part is applied right after connect, before any event is
            // read.
            plugin.goToRef(ref);
            plugin.setLogger(pluginLogger);
            // pluginLogger receives both the plugin's own output and every event read.
            List<Event> curr = getEvents(amountOfEventInEachPart,pluginLogger);
            if(curr != null && !curr.isEmpty()){
                accumulationOfEvents.addAll(curr);
            }

            ref = plugin.getRef();
            closePlugin();
        }

        pluginLogger.dispose();
        pluginLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"pluginLog.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);

        initPlugin();

        // The single read must cover all parts: for example, 3 parts of 5 events give 15.
        int combinedAmountOfEvents = numberOfParts*amountOfEventInEachPart;
        List<Event> combined = getEvents(combinedAmountOfEvents,pluginLogger);
        closePlugin();

        // equals on lists compares Event equality and order, so the parts must come back in the
        // same sequence as the single read.
        boolean isEqual = combined.equals(accumulationOfEvents);
        if(isEqual) {
            runnerLogger.info("the arrays are equal ");
            return;
        }

        // On a mismatch, the accumulated list goes to acamulated.txt and the single read to
        // combined.txt before the test fails. runnerLogger is left on combined.txt for destroy to
        // dispose.
        runnerLogger.dispose();
        runnerLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"acamulated.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);

        printEventsToLogger(runnerLogger,accumulationOfEvents);
        runnerLogger.dispose();
        runnerLogger = new PluginLoggerImpl(Paths.get(BASE_LOG_PATH,"combined.txt"),false, PluginLoggerImpl.LoggingLevel.DEBUG);
        printEventsToLogger(runnerLogger,combined);
        throw new TestFailedException("the arrays of events are not equal");
    }
}
