/*
 * Management tests share only the request, which setRunnerRequest stores for subclasses to read.
 */
package main.runner;

import main.runner.request.PluginRunnerRequest;

public abstract class BaseManagementTestRunner extends BasePluginTestRunner {
    protected PluginRunnerRequest request;

    @Override
    public void setRunnerRequest(PluginRunnerRequest request) {
        this.request = request;
    }
}
