/*
 * Plugin configuration that hands the given JSON node to the base class unchanged.
 */
package impl.file.line.manage;

import api.pojo.config.PluginConfiguration;

import com.fasterxml.jackson.databind.JsonNode;

public class ManageConfig extends PluginConfiguration {


    public ManageConfig(JsonNode pluginConfiguration) {
        super(pluginConfiguration);
    }

}
