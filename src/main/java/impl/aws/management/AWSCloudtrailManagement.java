/*
 * Builds the management components listed for the configured AWS services. For each entry in
 * availableServices it looks up that plugin's configuration info and creates one component per
 * region. It uses the regions selected in the form data if there are any; otherwise it uses every
 * value of the first multi-select field in that plugin's additional configuration form. Each
 * component's item name is the region id, and all components go back in one Response.
 */
package impl.aws.management;

import api.managment.ManagementConfigPojo;
import api.managment.PluginConfigInfo;
import api.managment.Request;
import api.managment.Response;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import form.BasicObject;
import form.MultiSelectField;

import impl.AbstractManagementPlugin;
import impl.aws.management.pojo.AWSServicePojo;

import java.util.ArrayList;
import java.util.List;

import main.factory.PluginConfigurationManager;

import org.apache.commons.collections4.CollectionUtils;

public class AWSCloudtrailManagement extends AbstractManagementPlugin {
	public static final String AVAILABLE_SERVICES = "availableServices";

	@Override
	public Response geManagementComponents(Request request) throws Exception {
		List<ManagementConfigPojo> returningNodes = new ArrayList<>();
		ArrayNode availableServices = pluginConfig.getConfigAsArrayNode(AVAILABLE_SERVICES);
		for (JsonNode availableService : availableServices) {
			AWSServicePojo servicePojo = mapper.treeToValue(availableService, AWSServicePojo.class);
			PluginConfigInfo pluginConfigInfo = PluginConfigurationManager
					.getPluginConfigInfo(servicePojo.getPluginKey());
			// The same selected-region list is read on every pass of the outer loop, so each
			// service gets the same regions.
			List<String> regions = pluginConfig.getConfigAsListOfString(pluginConfig.getFormData(),
					"selectedRegion");
			if (CollectionUtils.isNotEmpty(regions)) {
				for (String region : regions) {
					ManagementConfigPojo managementConfigPojo = PluginConfigurationManager
							.initalizePojoFromConfigInfo(pluginConfigInfo);
					managementConfigPojo.getMeta().setItemName(region);
					returningNodes.add(managementConfigPojo);
				}
			} else {
				// get() throws NoSuchElementException when the form has no MultiSelectField.
				MultiSelectField multiSelectField = (MultiSelectField) pluginConfigInfo.getAdditionalConfigurationForm()
						.getFields().stream().filter(field -> field instanceof MultiSelectField).findFirst().get();
				for (BasicObject value : multiSelectField.getValues()) {
					ManagementConfigPojo managementConfigPojo = PluginConfigurationManager
							.initalizePojoFromConfigInfo(pluginConfigInfo);
					managementConfigPojo.getMeta().setItemName(value.getId());
					returningNodes.add(managementConfigPojo);
				}
			}
		}
		Response ret = new Response();
		ret.setNodes(returningNodes);
		return ret;
	}

	@Override
	public void init(ObjectNode pluginConfig) throws Exception {
		// Stores the configuration that getConfigAsArrayNode and getFormData read during
		// geManagementComponents.
		this.pluginConfig = new AWSManageConfig(pluginConfig);
	}
}
