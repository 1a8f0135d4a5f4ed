/*
 * Tests the management tree of the AWS plugins. Plugin definitions are loaded from
 * test/manageCases/plugins.json before the tests run. The tests walk the shipped tree with
 * selections from a form file and run the program's entry points. They also ask the management
 * plugins for their child nodes, merge a node's forms into one config, and check that
 * createDuplicate copies a node field for field.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.managment.ManagementConfigPojo;
import api.managment.PluginType;
import api.managment.Request;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpServer;

import form.MultiSelectField;
import form.StringField;
import form.filler.FromFileFormFiller;

import impl.aws.management.AWSCloudtrailManagement;
import impl.aws.management.AWSManagementParent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import main.factory.PluginConfigurationManager;
import main.runner.request.PluginRunnerRequest;
import main.test.manage.DiveIntoTreeWithSelection;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import support.TestSupport;
import utils.FileUtil;

class ManagementTreeTest {

    @BeforeAll
    static void registry() throws Exception {
        // Loaded once before any test, since the tests look plugins up by key through the same
        // static manager.
        PluginConfigurationManager.loadAdditionalPluginsFromFile("test/manageCases/plugins.json");
    }

    private static List<String> itemNames(List<ManagementConfigPojo> nodes) {
        // Each node's item name, in list order.
        return nodes.stream().map(node -> node.getMeta().getItemName()).collect(Collectors.toList());
    }

    @Test
    void mainWalksTheShippedTreeToOneDataSourcePerRegion() throws Throwable {
        String out = TestSupport.stdoutOf(() -> MainManageTestTemp.main(new String[0]));
        // Counts the output lines that are exactly DS; two are expected.
        assertEquals(2, Arrays.stream(out.split("\\R")).filter("DS"::equals).count());

        ManagementConfigPojo root = FileUtil.mapper.treeToValue(
                FileUtil.getJsonNodeFromFile("src/main/resources/testCases/manageTests/AWSManageBootsrap.json"), ManagementConfigPojo.class);
        PluginRunnerRequest request = new PluginRunnerRequest();
        request.setFormFiller(new FromFileFormFiller("src/main/resources/testCases/manageTests/formData.json"));
        DiveIntoTreeWithSelection walk = new DiveIntoTreeWithSelection();
        walk.setRunnerRequest(request);
        // Walks from the root with the selections read from formData.json and collects the nodes
        // reached.
        List<ManagementConfigPojo> nodes = walk.runStartingFromManagement(root).getNodes();

        // Both nodes are checked below to be CloudTrail data sources, in the order us-east-1 then
        // eu-west-1.
        assertEquals(Arrays.asList("us-east-1", "eu-west-1"), itemNames(nodes));
        for (ManagementConfigPojo node : nodes) {
            assertEquals("AWSCloudTrailDataSourceKey", node.getConfigInfo().getPluginKey());
            assertEquals(PluginType.DATASOURCE, node.getDetails().getType());
        }
    }

    @Test
    void e2eReadsTenEventsThroughTheFirstDataSourceNode() throws Throwable {
        long now = Instant.now().getEpochSecond();
        long[] times = new long[12];
        for (int i = 0; i < times.length; i++) {
            // Twelve events in the last ten minutes, one second apart, so the tenth logged event
            // is e9.
            times[i] = now - 600 + i;
        }
        HttpServer server = TestSupport.startStandIn(8089, times);
        try {
            MainManageToDataSourceE2ETest.main(new String[0]);
        } finally {
            // Stopped in finally so that a failed run does not leave the server holding its port.
            server.stop(0);
        }
        // The entry point logs through GetFirstXEventsTest, whose events file is read here.
        List<String> events = Files.readAllLines(Paths.get("test/log/main.test.datasource.GetFirstXEventsTest/events.txt"));
        assertEquals(10, events.size());
        assertTrue(events.get(9).contains("\"EventId\":\"e9\""), events.get(9));
    }

    @Test
    void managementPluginsGiveNodesByTheirForms() throws Exception {
        ObjectNode config = PluginConfigurationManager.getPluginConfigInfo("AWSCloudtrailManagementKey").getPluginConfigClone();
        // An empty formData means no region is selected.
        config.putObject("formData");
        AWSCloudtrailManagement cloudtrail = new AWSCloudtrailManagement();
        cloudtrail.init(config);
        // With no region selected, one node for each region the data source form offers.
        assertEquals(Arrays.asList("us-east-1", "us-west-2", "eu-west-1"), itemNames(cloudtrail.geManagementComponents(new Request()).getNodes()));

        config = PluginConfigurationManager.getPluginConfigInfo("AWSManagementParentKey").getPluginConfigClone();
        // An unknown service id gives an empty list of nodes, not an error.
        config.putObject("formData").put("id", "no-such-service");
        AWSManagementParent parent = new AWSManagementParent();
        parent.init(config);
        assertTrue(parent.geManagementComponents(new Request()).getNodes().isEmpty());
    }

    @Test
    void managementConfigToObjectMergesFormsWithTheAdditionalOneWinning() {
        ManagementConfigPojo node = PluginConfigurationManager.initalizePojoFromConfigInfo(
                PluginConfigurationManager.getPluginConfigInfo("AWSCloudTrailDataSourceKey"));
        node.getMeta().setItemName("us-east-1");
        node.getUserCredentialForm().setDataValues(FileUtil.mapper.createObjectNode().put("accessKey", "a").put("shared", "credentials"));
        // Both forms set shared, so the merge below shows which form wins.
        node.getAdditionalConfigurationForm().setDataValues(FileUtil.mapper.createObjectNode().put("shared", "additional"));

        ObjectNode config = PluginConfigurationManager.managementConfigToObject(node);

        assertEquals("cloudtrail", config.get("service").asText());
        // The node's item name becomes meta in the merged config.
        assertEquals("us-east-1", config.get("meta").asText());
        // Compared as text, so key order counts: accessKey comes first, and shared keeps its place
        // but takes the additional form's value.
        assertEquals("{\"accessKey\":\"a\",\"shared\":\"additional\"}", config.get("formData").toString());
    }

    @Test
    void createDuplicateCopiesANodeTheKitBuildsWithItsCustomForms() {
        ManagementConfigPojo node = PluginConfigurationManager.initalizePojoFromConfigInfo(
                PluginConfigurationManager.getPluginConfigInfo("AWSCloudTrailDataSourceKey"));
        node.getMeta().setItemName("eu-west-1");
        // Filled from the same form file as the walk, then copied with no values set by hand.
        new FromFileFormFiller("src/main/resources/testCases/manageTests/formData.json").fill(node);
        assertCopyEquals(node);

        ((StringField) node.getUserCredentialForm().getCustomForm().getFields().get(0)).setValue("AKIDEXAMPLESTANDIN");
        ((MultiSelectField) node.getAdditionalConfigurationForm().getCustomForm().getFields().get(0)).setValue("eu-west-1");
        // Copied again after a string value and a selection are set, so set values must carry over
        // too.
        assertCopyEquals(node);
    }

    private static void assertCopyEquals(ManagementConfigPojo node) {
        ManagementConfigPojo copy = node.createDuplicate();
        assertNotNull(copy);
        // Both are compared as JSON trees, so every serialised field must match, including the
        // values of the custom form fields.
        assertEquals(FileUtil.mapper.valueToTree(node), FileUtil.mapper.valueToTree(copy));
    }
}
