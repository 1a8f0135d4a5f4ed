/*
 * Serves child nodes read from a JSON file whose path is the formData.filePath value of the config
 * given to init.
 */
package test;

import api.managment.Request;
import api.managment.Response;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import impl.AbstractManagementPlugin;

import org.apache.commons.collections4.CollectionUtils;

import utils.FileUtil;

public class TestManagementPlugin extends AbstractManagementPlugin {

	protected ObjectNode pluginConfig;
	@Override
	public void init(ObjectNode pluginConfig) throws Exception {
		// init must run before geManagementComponents, which reads this config.
		this.pluginConfig = pluginConfig;
		
	}

	@Override
	public Response geManagementComponents(Request request) throws Exception {
		Response response = new Response();
		// The file is read only when no nodes are selected; with a selection, the freshly
		// constructed Response is returned unchanged.
		if (CollectionUtils.isEmpty(request.getSelectedNodes())) {
			response= getResponseForOneNode(pluginConfig);
		}
		return response;
	}

	
	private Response getResponseForOneNode(ObjectNode pluginConfig) throws Exception {
		// Both formData and filePath must be present; otherwise Jackson's get returns null and
		// this line throws.
		String filePath = pluginConfig.get("formData").get("filePath").asText();
		ObjectNode jsonNodeFromFile = FileUtil.getJsonNodeFromFile(filePath);
		return new ObjectMapper().treeToValue(jsonNodeFromFile, Response.class);
	}

	@Override
	public void dispose() {
		
	}

	

}
