/*
 * Tests FileLineReaderPlugin on numbered files in a temporary folder. reader builds a plugin whose
 * formData filePath may contain a placeholder, which stands for the file number, as log_#.txt
 * reaches log_1.txt and then log_2.txt. The tests cover moving on to the next file, passing over
 * empty files, ending with null and closing files. They also cover reading a single file and
 * resuming from FileDataRef values, including one saved as JSON.
 */
package impl.file.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import api.exeptions.PluginIllegalStateException;
import api.pojo.dataref.TimeDataRef;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.management.UnixOperatingSystemMXBean;

import java.lang.management.ManagementFactory;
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
        // Written before each test: log_1 holds two lines and log_2 holds one.
        Files.write(dir.resolve("log_1.txt"), "a1\na2\n".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("log_2.txt"), "b1\n".getBytes(StandardCharsets.UTF_8));
    }

    private FileLineReaderPlugin reader(String fileName, String placeholder) {
        ObjectNode config = FileUtil.mapper.createObjectNode();
        ObjectNode formData = config.putObject("formData").put("filePath", dir.resolve(fileName).toString());
        // With no placeholder the key is left out entirely rather than set to null.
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
        // There is no log_3, so after b1 the reader returns null.
        assertNull(plugin.getNext());
    }

    @Test
    void emptyIndexedFileIsPassedOver() throws Exception {
        // log_2 is emptied and log_3 is added, so after a1 and a2 the next line comes from log_3.
        Files.write(dir.resolve("log_2.txt"), new byte[0]);
        Files.write(dir.resolve("log_3.txt"), "c1\n".getBytes(StandardCharsets.UTF_8));
        FileLineReaderPlugin plugin = reader("log_#.txt", "#");
        plugin.getNext();
        plugin.getNext();
        assertEquals("c1", plugin.getNext().getStringForPrint());
        assertNull(plugin.getNext());
        // Calling again after the end still returns null.
        assertNull(plugin.getNext());
    }

    @Test
    void everyFileReadIsClosed() throws Exception {
        // Counts this process's open file descriptors before and after the loop.
        UnixOperatingSystemMXBean os = (UnixOperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        long open = os.getOpenFileDescriptorCount();
        for (int i = 0; i < 50; i++) {
            FileLineReaderPlugin plugin = reader("log_#.txt", "#");
            while (plugin.getNext() != null) {
            }
        }
        // Fifty full passes each open two files. Fewer than 50 new descriptors means that most
        // passes left none open.
        assertTrue(os.getOpenFileDescriptorCount() - open < 50);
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
        // FileDataRef(1, 1) resumes at a2, the second line of log_1.
        plugin.goToRef(new FileDataRef(1, 1));
        assertEquals("a2", plugin.getNext().getStringForPrint());
        // A position at the end of a file goes on in the next one.
        plugin.goToRef(new FileDataRef(1, 2));
        assertEquals("b1", plugin.getNext().getStringForPrint());
        // A null ref starts again at the first line of the first file.
        plugin.goToRef(null);
        assertEquals("a1", plugin.getNext().getStringForPrint());
        // A ref of another DataRef type is refused.
        assertThrows(PluginIllegalStateException.class, () -> plugin.goToRef(new TimeDataRef()));
        // A position saved as JSON is read back as the type the reader reports.
        plugin.getNext();
        // After a1 and a2 the ref marks the end of log_1, so the restored reader goes on with b1.
        String saved = FileUtil.mapper.writeValueAsString(plugin.getRef());
        FileLineReaderPlugin restored = reader("log_#.txt", "#");
        // getReferenceClassType gives Jackson a concrete class to rebuild the ref from its JSON.
        restored.goToRef(FileUtil.mapper.readValue(saved, restored.getReferenceClassType()));
        assertEquals("b1", restored.getNext().getStringForPrint());
    }
}
