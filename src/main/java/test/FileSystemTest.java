/*
 * Drives plugins by hand from JSON files. It loads a root management node, walks the management
 * tree to collect data source configs, then builds each data source plugin and prints all of its
 * events. Plugin classes are looked up through the static key map. Management plugins are created
 * by reflection, and data source plugins through PluginFactory. Before a node becomes a plugin
 * config, the shared formFiller fills its forms, so formFiller must be set before a walk starts,
 * and each test method sets it first.
 */
package test;

import api.DataSourcePlugin;
import api.ManagementPlugin;
import api.Plugin;
import api.managment.ConfigInfo;
import api.managment.ManagementConfigPojo;
import api.managment.PluginConfigInfo;
import api.managment.PluginType;
import api.managment.Request;
import api.managment.Response;
import api.managment.UserForm;
import api.pojo.event.Event;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import form.filler.FormFiller;
import form.filler.FromFileFormFiller;

import impl.file.line.FileLineReaderPlugin;
import impl.file.line.manage.FileSystemManagement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.factory.PluginFactory;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import utils.FileUtil;

public class FileSystemTest { 

	/**
	 * Maps plugin keys to class info. Every key read from a JSON tree must be registered here,
	 * because a missing entry makes the lookups below fail on null.
	 */
	public static Map<String, PluginConfigInfo> pluginKeyToClassAndConfig = new HashMap<String, PluginConfigInfo>();

	public static final String FILE_LINE_READER_PLUGIN_KEY = "FileLineReaderPluginKey";
	public static final String TEST_MANAGEMENT_PLUGIN_KEY = "TestManagementPluginKey"; 
	public static final String FILE_SYSTEM_MANAGEMENT_PLUGIN_KEY = "FileSystemManagementPluginKey";

	static {
		pluginKeyToClassAndConfig.put(FILE_LINE_READER_PLUGIN_KEY, new PluginConfigInfo(FileLineReaderPlugin.class));
		pluginKeyToClassAndConfig.put(TEST_MANAGEMENT_PLUGIN_KEY, new PluginConfigInfo(TestManagementPlugin.class));
		pluginKeyToClassAndConfig.put(FILE_SYSTEM_MANAGEMENT_PLUGIN_KEY, new PluginConfigInfo(FileSystemManagement.class));
	}

	protected FormFiller formFiller;

	public static void main(String[] args) throws Exception {
		FileSystemTest fileSystemTest = new FileSystemTest();
		fileSystemTest.testGetAllDSFileSystem(fileSystemTest);
	}

	private void testGetAllDSFileSystem(FileSystemTest fileSystemTest) throws Exception {
		formFiller = new FormFiller();
		Response allDataSourceConfigsResponse = fileSystemTest
				.getAllDataSourceConfigs("src/main/resources/tests/test3/fileSystem.json");
		List<ManagementConfigPojo> managementConfigPojos = allDataSourceConfigsResponse.getNodes();

		System.out.println(managementConfigPojos);
		for (ManagementConfigPojo managementConfigPojo : managementConfigPojos) {
			fileSystemTest.createDatasource(managementConfigPojo);
		}
	}
	private void testGetAllDSWithFormFilling(FileSystemTest fileSystemTest) throws Exception {
		// A FromFileFormFiller built from the form data file is used here in place of the plain
		// FormFiller.
		formFiller = new FromFileFormFiller("src/main/resources/junk2/formData.json");
		Response allDataSourceConfigsResponse = fileSystemTest
				.getAllDataSourceConfigs("src/main/resources/tests/test2/fileTree.json");
		List<ManagementConfigPojo> managementConfigPojos = allDataSourceConfigsResponse.getNodes();
		
		System.out.println(managementConfigPojos);
		for (ManagementConfigPojo managementConfigPojo : managementConfigPojos) {
			fileSystemTest.createDatasource(managementConfigPojo);
		}

}
	private void testGetAllDataSourcesAndRetrieveData(FileSystemTest fileSystemTest) throws Exception {
		formFiller = new FormFiller();
		Response allDataSourceConfigsResponse = fileSystemTest
				.getAllDataSourceConfigs("src/main/resources/tests/test/fileTree.json");
		List<ManagementConfigPojo> managementConfigPojos = allDataSourceConfigsResponse.getNodes();

		System.out.println(managementConfigPojos);
		for (ManagementConfigPojo managementConfigPojo : managementConfigPojos) {
			fileSystemTest.createDatasource(managementConfigPojo);
		}
	}

	/**
	 * Returns null when the plugin returns no response; the recursive caller below then adds no
	 * nodes for that child.
	 */
	public Response runTree(ManagementPlugin plugin, Request request) throws Exception {

		// get inner nodes of plugin
		Response getChildsResponse = plugin.geManagementComponents(request);
		if (getChildsResponse == null) {
			return null;
		}
		System.out.println(getChildsResponse);
		Response response = new Response();
		List<ManagementConfigPojo> nodes = getChildsResponse.getNodes();
		// A null node list is treated as an error rather than as an empty level.
		if (nodes == null) {
			throw new RuntimeException("nodes are null");
		}
		for (ManagementConfigPojo node : nodes) {
			// A node without details, or with any type other than DATASOURCE, is treated as a
			// management node and walked further.
			if (node.getDetails() != null && PluginType.DATASOURCE.equals(node.getDetails().getType())) {
				// if datasource add to ds list
				response.addNode(node);
			} else {
				Request newRequest = new Request();
				// Because node is a ManagementConfigPojo, this call resolves to the private
				// overload. That overload builds and initialises a plugin for the node, then walks
				// its children with this fresh Request.
				Response runTreeResponse = runTree(node, newRequest);
				// Null results and empty subtrees add nothing, so management branches holding no
				// data sources leave no trace in the result.
				if (runTreeResponse != null && CollectionUtils.isNotEmpty(runTreeResponse.getNodes())) {
					response.addNodes(runTreeResponse.getNodes());
				}

			}

		}

		return response;
	}

	private Response getAllDataSourceConfigs(String path) throws Exception {
		ObjectNode jsonNodeFromFile = FileUtil.getJsonNodeFromFile(path);
		Response configurationPojo = new ObjectMapper().treeToValue(jsonNodeFromFile, Response.class); 
		// Only the first node in the file is used as the root; an empty node list makes get(0)
		// throw.
		ManagementConfigPojo configurationPojoNew = configurationPojo.getNodes().get(0);
		return runTree(configurationPojoNew, new Request());
	}

	private Response runTree(ManagementConfigPojo configurationPojoNew, Request request) throws Exception {
		PluginConfigInfo pluginConfigInfo = pluginKeyToClassAndConfig
				.get(configurationPojoNew.getConfigInfo().getPluginKey());

		// The plugin is instantiated by reflection through its no-argument constructor. The
		// unchecked cast in createInstance is only checked at this assignment, so a class that is
		// not a ManagementPlugin fails here.
		ManagementPlugin managementPluginNew = createInstance(pluginConfigInfo.getClazz().getName());
		// Filling must come before conversion, because managementConfigToObject reads the form
		// values.
		formFiller.fill(configurationPojoNew);
		ObjectNode pluginConfig = managementConfigToObject(configurationPojoNew);
		managementPluginNew.init(pluginConfig);
		return runTree(managementPluginNew, request);
	}

	private ObjectNode managementConfigToObject(ManagementConfigPojo managementConfigPojo) {
		PluginConfigInfo pluginConfigInfo = pluginKeyToClassAndConfig
				.get(managementConfigPojo.getConfigInfo().getPluginKey());
		ObjectNode userData = pluginConfigInfo.getPluginConfigClone();
		ObjectNode formData = new ObjectMapper().createObjectNode();
		UserForm additionalConfigurationForm = managementConfigPojo.getAdditionalConfigurationForm();
		UserForm userCredentialForm = managementConfigPojo.getUserCredentialForm();
		if (userCredentialForm != null && userCredentialForm.getDataValues() != null) {
			ObjectNode userDataValues = userCredentialForm.getDataValues();
			formData.setAll(userDataValues);
		}
		// Credential values go in first and additional values second, so the additional form wins
		// on a shared key. For example, credentials {user: a, filePath: x} and additional
		// {filePath: y} give formData {user: a, filePath: y}.
		if (additionalConfigurationForm != null && additionalConfigurationForm.getDataValues() != null) {
			ObjectNode additionalDataValues = additionalConfigurationForm.getDataValues();
			formData.setAll(additionalDataValues);
		}
		if (managementConfigPojo.getMeta() != null
				&& StringUtils.isNotEmpty(managementConfigPojo.getMeta().getItemName())) {
			// The item name is stored as a plain string under meta, and only when it is non-empty.
			userData.put("meta" ,managementConfigPojo.getMeta().getItemName());
		}
		// The merged values always sit under formData, which is where TestManagementPlugin reads
		// filePath.
		userData.set("formData", formData);
		return userData;
	}

	private void createDatasource(ManagementConfigPojo node) throws Exception {
		ConfigInfo configInfo = node.getConfigInfo();
		String pluginKey = configInfo.getPluginKey();
		PluginConfigInfo pluginConfigInfo = pluginKeyToClassAndConfig.get(pluginKey);
		formFiller.fill(node);
		ObjectNode pluginConfig = managementConfigToObject(node);

		// Unlike the reflective path used for management plugins, data sources are built by the
		// factory from the class name and the finished config.
		PluginFactory factory = new PluginFactory(pluginConfigInfo.getClazz().getName(), pluginConfig);
		Plugin plugin = factory.createPlugin();
		// iterate over plugin to get the values
		System.out.println("yay");
		while (true) {
			// The cast requires every collected node to name a DataSourcePlugin. Events are pulled
			// until getNext returns null.
			Event next = ((DataSourcePlugin) plugin).getNext();
			if (next == null) {
				System.out.println("no more data");
				break;
			}
			System.out.println(next.getStringForPrint());

		}
		// This is reached only when the read loop ends normally.
		plugin.dispose();
	}

	private static <T> T createInstance(String className)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {

		Class<?> aClass = Class.forName(className);
		Object o = aClass.newInstance();
		// The cast is unchecked, so the type is only checked where the caller assigns the result.
		return (T) o;

	}
}
