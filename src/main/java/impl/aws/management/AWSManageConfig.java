/*
 * Configuration holder for the AWS management plugins that adds nothing to the base
 * PluginConfiguration.
 */
package impl.aws.management;

import api.pojo.config.PluginConfiguration;

import com.fasterxml.jackson.databind.JsonNode;

public class AWSManageConfig extends PluginConfiguration {

	public AWSManageConfig(JsonNode pluginConfiguration) {
		super(pluginConfiguration);
	}

}
