/*
 * Returns the management component for the AWS service whose id matches the "id" value in the form
 * data. It scans availableServices, and for each match it builds a component from that plugin's
 * configuration info, names it after the id and sets its plugin key. No match gives an empty node
 * list; duplicate ids give one component each.
 */
package impl.aws.management;

import api.managment.ManagementConfigPojo;
import api.managment.PluginConfigInfo;
import api.managment.Request;
import api.managment.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import impl.AbstractManagementPlugin;
import impl.aws.management.pojo.AWSServicePojo;

import java.util.ArrayList;
import java.util.List;

import main.factory.PluginConfigurationManager;

public class AWSManagementParent extends AbstractManagementPlugin {

	public static final String AVAILABLE_SERVICES = "availableServices";

	@Override
	public Response geManagementComponents(Request request) throws Exception {
		List<ManagementConfigPojo> returningNodes = new ArrayList<>();
		ArrayNode availableServices = pluginConfig.getConfigAsArrayNode(AVAILABLE_SERVICES);
		String selectedId = pluginConfig.getConfigAsString(pluginConfig.getFormData(), "id");

		for (JsonNode availableService : availableServices) {

			AWSServicePojo servicePojo = mapper.treeToValue(availableService, AWSServicePojo.class);
			// equals is called on the service's id, so an entry without an id throws
			// NullPointerException; a null selectedId simply never matches.
			if (servicePojo.getId().equals(selectedId)) {

				PluginConfigInfo pluginConfigInfo = PluginConfigurationManager
						.getPluginConfigInfo(servicePojo.getPluginKey());
				ManagementConfigPojo managementConfigPojo = PluginConfigurationManager
						.initalizePojoFromConfigInfo(pluginConfigInfo);
				managementConfigPojo.getMeta().setItemName(selectedId);
				// Sets the plugin key on the component's config info, so the component carries the
				// matched service's plugin key.
				managementConfigPojo.getConfigInfo().setPluginKey(servicePojo.getPluginKey());
				returningNodes.add(managementConfigPojo);
			}
		}
		Response ret = new Response();
		ret.setNodes(returningNodes);
		return ret;
	}

	@Override
	public void init(ObjectNode pluginConfig) throws Exception {
		this.pluginConfig = new AWSManageConfig(pluginConfig);

	}

}
