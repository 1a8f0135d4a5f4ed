/*
 * Lifecycle of a test runner: properties and request are set first, then init, execute and destroy
 * run.
 */
package main.runner;

import java.util.Properties;

import main.runner.request.PluginRunnerRequest;

public interface PluginTestRunner {

    void setRunnerProperties(Properties testingProps);

    void setRunnerRequest(PluginRunnerRequest request);

    void init();

    void execute() throws Exception;


    void destroy();
}
