package impl.file.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import api.exeptions.PluginIllegalStateException;
import api.pojo.dataref.TimeDataRef;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import utils.FileUtil;

class FileLineReaderPluginTest {

    @TempDir
    Path dir;

    @BeforeEach
    void files() throws Exception {
        Files.write(dir.resolve("log_1.txt"), "a1\na2\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("log_2.txt"), "b1\n".getBytes(StandardCharsets.UTF_8));
    }

    private FileLineReaderPlugin reader(String fileName, String placeholder) {
        ObjectNode config = FileUtil.mapper.createObjectNode();
        ObjectNode formData = config.putObject("formData").put("filePath", dir.resolve(fileName).toString());
        if (placeholder != null) {
            formData.put("indexPlaceHolder", placeholder);
        }
        FileLineReaderPlugin plugin = new FileLineReaderPlugin();
        plugin.init(config);
        return plugin;
    }

    @Test
    void readsIntoTheNextIndexedFileAndEndsWithNull() throws Exception {
        FileLineReaderPlugin plugin = reader("log_#.txt", "#");
        assertEquals("a1", plugin.getNext().getStringForPrint());
        assertEquals("a2", plugin.getNext().getStringForPrint());
        assertEquals("b1", plugin.getNext().getStringForPrint());
        assertNull(plugin.getNext());
    }

    @Test
    void pathWithoutPlaceholderReadsOnlyThatFile() throws Exception {
        FileLineReaderPlugin plugin = reader("log_1.txt", null);
        assertEquals("a1", plugin.getNext().getStringForPrint());
        assertEquals("a2", plugin.getNext().getStringForPrint());
        assertNull(plugin.getNext());
    }

    @Test
    void resumesFromAFileDataRef() throws Exception {
        FileLineReaderPlugin plugin = reader("log_#.txt", "#");
        plugin.goToRef(new FileDataRef(1, 1));
        assertEquals("a2", plugin.getNext().getStringForPrint());
        // A position at the end of a file goes on in the next one.
        plugin.goToRef(new FileDataRef(1, 2));
        assertEquals("b1", plugin.getNext().getStringForPrint());
        plugin.goToRef(null);
        assertEquals("a1", plugin.getNext().getStringForPrint());
        assertThrows(PluginIllegalStateException.class, () -> plugin.goToRef(new TimeDataRef()));
    }
}
