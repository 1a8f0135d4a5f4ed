/*
 * Tests the file-system plugins. FileSystemTest.main must print the expected lines. A
 * FileSystemManagement tree over a temp folder must give data-source nodes whose form values,
 * passed back through PluginFactory into FileLineReaderPlugin, read every line of each file. A
 * missing folder must give no nodes. TestManagementPlugin must answer from a JSON tree file only
 * when no nodes are selected.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.DataSourcePlugin;
import api.managment.ManagementConfigPojo;
import api.managment.PluginType;
import api.managment.Request;
import api.pojo.event.Event;

import com.fasterxml.jackson.databind.node.ObjectNode;

import form.filler.FormFiller;

import impl.file.line.FileLineReaderPlugin;
import impl.file.line.manage.FileSystemManagement;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import main.factory.PluginFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestSupport;
import utils.FileUtil;

class FileSystemTreeTest {

    /**
     * Builds the init config the management plugins take here: a formData object whose filePath is
     * the given path.
     */
    private static ObjectNode configFor(Path path) {
        ObjectNode config = FileUtil.mapper.createObjectNode();
        config.putObject("formData").put("filePath", path.toString());
        return config;
    }

    @Test
    void mainPrintsEveryLineOfEveryShippedFile() throws Throwable {
        // Splitting on \R accepts any line break, so the checks hold for both \n and \r\n output.
        List<String> out = Arrays.asList(TestSupport.stdoutOf(() -> FileSystemTest.main(new String[0])).split("\\R"));
        assertTrue(out.containsAll(Arrays.asList("alpha one", "alpha two", "beta one", "beta two", "beta three", "gamma one", "gamma two")));
        // containsAll ignores order and extra lines, but this count is exact, so a missing or
        // extra end marker fails the test.
        assertEquals(3, Collections.frequency(out, "no more data"));
    }

    @Test
    void walkYieldsTheFilesOfAFolderAndItsSubfoldersAsDataSources(@TempDir Path dir) throws Exception {
        Files.write(dir.resolve("top.txt"), "t1\nt2\n".getBytes(StandardCharsets.UTF_8));
        Files.createDirectory(dir.resolve("sub"));
        Files.write(dir.resolve("sub").resolve("inner.txt"), "i1\n".getBytes(StandardCharsets.UTF_8));
        FileSystemTest fileSystemTest = new FileSystemTest();
        fileSystemTest.formFiller = new FormFiller();
        FileSystemManagement root = new FileSystemManagement();
        root.init(configFor(dir));

        // The folder holds top.txt and sub/inner.txt, and the assert of two nodes also shows the
        // sub folder adds no node of its own.
        List<ManagementConfigPojo> nodes = fileSystemTest.runTree(root, new Request()).getNodes();

        assertEquals(2, nodes.size());
        Set<String> lines = new HashSet<>();
        for (ManagementConfigPojo node : nodes) {
            assertEquals(PluginType.DATASOURCE, node.getDetails().getType());
            ObjectNode config = FileUtil.mapper.createObjectNode();
            // Each node's form values are put back under formData, the same shape configFor
            // builds, so the factory can create a reader for that file.
            config.set("formData", node.getAdditionalConfigurationForm().getDataValues());
            DataSourcePlugin plugin = new PluginFactory(FileLineReaderPlugin.class, config).createDataSourcePlugin();
            // getNext returning null ends a file; lines from both files go into one set, so
            // neither line order nor node order matters.
            for (Event event; (event = plugin.getNext()) != null; ) {
                lines.add(event.getStringForPrint());
            }
        }
        assertEquals(new HashSet<>(Arrays.asList("t1", "t2", "i1")), lines);
    }

    @Test
    void missingFolderGivesNoNodes(@TempDir Path dir) throws Exception {
        FileSystemManagement plugin = new FileSystemManagement();
        plugin.init(configFor(dir.resolve("missing")));
        assertTrue(plugin.geManagementComponents(new Request()).getNodes().isEmpty());
    }

    @Test
    void testManagementPluginAnswersOnlyAnEmptySelection(@TempDir Path dir) throws Exception {
        Path tree = dir.resolve("tree.json");
        // A one-node tree whose meta.itemName is leaf.
        Files.write(tree, "{\"nodes\": [{\"meta\": {\"itemName\": \"leaf\"}}]}".getBytes(StandardCharsets.UTF_8));
        TestManagementPlugin plugin = new TestManagementPlugin();
        plugin.init(configFor(tree));

        assertEquals("leaf", plugin.geManagementComponents(new Request()).getNodes().get(0).getMeta().getItemName());
        Request selection = new Request();
        // Any non-empty selection, even one blank node, must give null nodes rather than an empty
        // list.
        selection.setSelectedNodes(Collections.singletonList(new ManagementConfigPojo()));
        assertNull(plugin.geManagementComponents(selection).getNodes());
    }
}
