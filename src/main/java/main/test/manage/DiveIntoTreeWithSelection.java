/*
 * Walks a tree of management plugins depth-first and gathers the data source nodes it reaches into
 * one Response. For each management node the plugin key picks a plugin class, a fresh plugin is
 * built and initialised from the node's filled forms, and the node's children are either kept as
 * data sources or walked the same way.
 */
package main.test.manage;

import api.ManagementPlugin;
import api.exeptions.PluginBadConfigException;
import api.managment.ManagementConfigPojo;
import api.managment.PluginConfigInfo;
import api.managment.PluginType;
import api.managment.Request;
import api.managment.Response;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

import main.factory.PluginConfigurationManager;
import main.factory.PluginFactory;
import main.runner.BaseManagementTestRunner;

public class DiveIntoTreeWithSelection extends BaseManagementTestRunner {

	@Override
	public void execute() throws Exception {
		// The config comes from the inherited request, and the collected Response is dropped here.
		ManagementConfigPojo configPojo = this.request.getConfigPojo();

		runStartingFromManagement(configPojo);
	}

	public Response runStartingFromManagement(ManagementConfigPojo configPojo) throws Exception {
		PluginConfigInfo pluginConfigInfo = PluginConfigurationManager
				.getPluginConfigInfo(configPojo.getConfigInfo().getPluginKey());
		PluginFactory pluginFactory = new PluginFactory(pluginConfigInfo.getClazz());
		ManagementPlugin plugin = pluginFactory.createManagementPlugin();


		return travelManagementTree(plugin, configPojo);
	}

	public Response travelManagementTree(ManagementPlugin plugin,

			ManagementConfigPojo pojo) throws Exception {

		Response allDSPlugins = new Response();

		// initialize management plugin
		fillFormsForPlugin(pojo);
		// Forms are filled first so that the user's values are part of the config passed to init.
		ObjectNode jsonNodes = PluginConfigurationManager.managementConfigToObject(pojo);
		plugin.init(jsonNodes);

		// get inner nodes of plugin
		Request request = new Request();
		
		if (pojo != null) {
			// The node itself is passed as the selection, so the plugin is asked for this node's
			// children.
			request.setSelectedNodes(Collections.singletonList(pojo));
		}

		Response response = plugin.geManagementComponents(request);

		List<ManagementConfigPojo> nodes = response.getNodes();
		for (ManagementConfigPojo node : nodes) {
			// MANAGE children are expanded through a new plugin instance, and their data sources
			// are appended in place, which keeps depth-first order; any other type aborts the
			// whole walk.
			if (PluginType.DATASOURCE.equals(node.getDetails().getType())) {
				// if datasource add to ds list
				System.out.println("DS");
				allDSPlugins.addNode(node);
			} else if (PluginType.MANAGE.equals(node.getDetails().getType())) {
				// if management plugin repeat on this node
				Response subtreeResponse = runStartingFromManagement(node);
				allDSPlugins.addNodes(subtreeResponse.getNodes());
			} else {
				throw new PluginBadConfigException("something is wrong with the plugin type");
			}

		}

		return allDSPlugins;
	}

	private void fillFormsForPlugin(ManagementConfigPojo configPojo) {
		// This uses the form filler of the inherited request field, not the local Request built in
		// travelManagementTree.
		request.getFormFiller().fill(configPojo);
	}

}
