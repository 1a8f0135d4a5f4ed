/*
 * Carries the inputs of one test run: the plugin class and configuration that
 * BaseDatasourceTestRunner hands to PluginFactory, plus a form filler and a management config
 * pojo. The getter returns the stored configuration node itself. A test that edits it, as
 * BadConfigResponsesTest does with formData, therefore changes what later plugins from the same
 * factory receive.
 */
package main.runner.request;

import api.Plugin;
import api.managment.ManagementConfigPojo;

import com.fasterxml.jackson.databind.node.ObjectNode;

import form.filler.FormFiller;

public class PluginRunnerRequest {
    protected Class<? extends Plugin> pluginClass;
    protected ObjectNode configurationRequest;
    protected FormFiller formFiller;
    protected ManagementConfigPojo configPojo;

    public ManagementConfigPojo getConfigPojo() {
        return configPojo;
    }

    public void setConfigPojo(ManagementConfigPojo configPojo) {
        this.configPojo = configPojo;
    }

    public Class<? extends Plugin> getPluginClass() {
        return pluginClass;
    }

    public void setPluginClass(Class<? extends Plugin> pluginClass) {
        this.pluginClass = pluginClass;
    }

    /**
     * Returns the configurationRequest field under another name. BadConfigResponsesTest expects a
     * formData object in it, the shape that managementConfigToObject builds.
     */
    public ObjectNode pluginConfiguration() {
        return configurationRequest;
    }

    public void setConfigurationRequest(ObjectNode configurationRequest) {
        this.configurationRequest = configurationRequest;
    }

    public FormFiller getFormFiller() {
        return formFiller;
    }

    public void setFormFiller(FormFiller formFiller) {
        this.formFiller = formFiller;
    }
}
