/*
 * Runs a management-to-data-source test end to end: a management tree walk that starts from a
 * bootstrap configuration produces plugin nodes, and the first node is then run as a data-source
 * plugin with an event count of 10. The walk uses DiveIntoTreeWithSelection with a request holding
 * the bootstrap pojo and a form filler built from fixed resource paths. The first node of its
 * response is filled by the same form filler and passed to runPlugin. runPlugin resolves that
 * node's plugin class and configuration through PluginConfigurationManager and drives a
 * GetFirstXEventsTest runner through init, execute and destroy.
 */
package main;

import api.exeptions.PluginBadConfigException;
import api.exeptions.TestFailedException;
import api.managment.ManagementConfigPojo;
import api.managment.PluginConfigInfo;
import api.managment.Response;

import com.fasterxml.jackson.databind.node.ObjectNode;

import form.filler.FormFiller;
import form.filler.FromFileFormFiller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import main.factory.PluginConfigurationManager;
import main.runner.PluginTestRunner;
import main.runner.RunnerFactory;
import main.runner.request.PluginRunnerRequest;
import main.test.datasource.GetFirstXEventsTest;
import main.test.manage.DiveIntoTreeWithSelection;

import utils.FileUtil;

public class MainManageToDataSourceE2ETest {
    public static String pathToSelectedPluginProperties = "test/manageCases/selectedPlugin.properties";
    public static String pathToSelectedTest = "test/manageCases/tests";

    public static void main(String[] args) throws Exception {

        if (args != null && args.length > 0) {
            // Any argument count other than zero or two is rejected; two arguments replace the
            // default plugin-properties and test paths.
            if (args.length != 2) {
                throw new PluginBadConfigException("CLI arguments issue , please pass the path to the selected plugin , and the pass to tests folder\\file");
            }
            pathToSelectedPluginProperties = args[0];
            pathToSelectedTest = args[1];
        }

        File selectedTest = new File(pathToSelectedTest);

        List<Properties> testConfigToRun = new ArrayList<>();

        // A missing test path ends main here, before the management walk starts.
        if (!selectedTest.exists()) {
            System.out.println("the path to the test file or directory doest exist");
            System.out.println("the system tried to load the file from " + selectedTest.getPath());
            return;
        }

        if (selectedTest.isDirectory()) {
            System.out.println("the selected test is a directory, running on each file");
            // Unlike the management-only runner, this filter does not require names to end in
            // properties, so any other plain file in the folder is parsed as properties.
            File[] testFiles = selectedTest.listFiles(file -> !file.isDirectory() && !file.getName().startsWith("selectedPlugin.properties") && !file.getName().startsWith("givenChoices.json"));
            if (testFiles == null || testFiles.length == 0) {
                System.out.println("no test testFiles were found in the folder");
            } else {
                for (int i = testFiles.length - 1; i >= 0; i--) {
                    Properties currProp = FileUtil.getPropertiesFromFile(testFiles[i].getAbsolutePath());
                    testConfigToRun.add(currProp);
                }
            }
        } else {
            Properties currProp = FileUtil.getPropertiesFromFile(selectedTest.getAbsolutePath());
            testConfigToRun.add(currProp);
        }

        Properties props = FileUtil.getPropertiesFromFile(pathToSelectedPluginProperties);
        ObjectNode requestObj = FileUtil.getJsonNodeFromFile("src/main/resources/testCases/manageTests/AWSManageBootsrap.json");
        ManagementConfigPojo awsBootstrap = FileUtil.mapper.treeToValue(requestObj, ManagementConfigPojo.class);
        PluginConfigurationManager.loadAdditionalPluginsFromFile(props.getProperty("pluginByKeyFileToLoad"));
        FormFiller formFiller = new FromFileFormFiller("src/main/resources/testCases/manageTests/formData.json");
        DiveIntoTreeWithSelection diveIntoTreeWithSelection = new DiveIntoTreeWithSelection();
        PluginRunnerRequest request = new PluginRunnerRequest();
        request.setConfigPojo(awsBootstrap);
        request.setFormFiller(formFiller);
        diveIntoTreeWithSelection.setRunnerRequest(request);

        Response resp = diveIntoTreeWithSelection.runStartingFromManagement(awsBootstrap);

        Properties runnerConfig = new Properties();
        // The data-source runner is set up in code: GetFirstXEventsTest with AMOUNT_OF_EVENTS set
        // to 10.
        runnerConfig.setProperty(RunnerFactory.RUNNER_CLASS_NAME, GetFirstXEventsTest.class.getCanonicalName());
        runnerConfig.setProperty(GetFirstXEventsTest.AMOUNT_OF_EVENTS, "10");
        // Only the first node of the response is run; an empty node list throws
        // IndexOutOfBoundsException here.
        ManagementConfigPojo pojo = resp.getNodes().get(0);
        // The node is filled before runPlugin turns it into the plugin's configuration object.
        formFiller.fill(pojo);
        runPlugin(runnerConfig, pojo);

    }

    private static void runPlugin(Properties runnerConfig, ManagementConfigPojo pojo) {
        PluginTestRunner runner = RunnerFactory.buildRunnerFromProperties(runnerConfig);
        PluginRunnerRequest req = new PluginRunnerRequest();
        // The node's plugin key picks the PluginConfigInfo whose class becomes the plugin class,
        // while managementConfigToObject turns the whole node into the configuration request.
        PluginConfigInfo pluginConfigInfo = PluginConfigurationManager.getPluginConfigInfo(pojo.getConfigInfo().getPluginKey());
        req.setPluginClass(pluginConfigInfo.getClazz());
        req.setConfigurationRequest(PluginConfigurationManager.managementConfigToObject(pojo));
        runner.setRunnerRequest(req);
        // As in the other runners, init sits outside the try, so destroy runs only after init
        // returns; errors other than TestFailedException are wrapped in one.
        runner.init();
        try {
            runner.execute();
        } catch (TestFailedException e) {
            throw e;
        } catch (Exception e) {
            throw new TestFailedException("exception was caught during the execution of the test", e);
        } finally {
            runner.destroy();
        }
    }
}
