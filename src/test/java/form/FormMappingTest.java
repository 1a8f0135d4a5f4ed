/*
 * Checks how forms map to and from JSON. A form file with one field of each kind is read through
 * FileUtil.getFormFromFile, and its type property picks StringField or MultiSelectField.
 * FormTest.main is also run, and its standard output is checked.
 */
package form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import support.TestSupport;
import utils.FileUtil;

class FormMappingTest {

    @Test
    void formFileMapsBothFieldKinds(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("form.json");
        // The second field has no mandatory key, so it keeps the Java default of false.
        Files.write(file, ("{\"formId\": \"f\", \"fields\": ["
                + "{\"type\": \"StringField\", \"name\": \"secretKey\", \"mandatory\": true, \"password\": true, \"value\": \"s\"},"
                + "{\"type\": \"MultiSelectField\", \"name\": \"region\", \"values\": [{\"id\": \"r1\"}, {\"id\": \"r2\"}]}]}")
                .getBytes(StandardCharsets.UTF_8));

        Form form = FileUtil.getFormFromFile(file.toString());

        assertEquals("f", form.getFormId());
        StringField secret = (StringField) form.getFields().get(0);
        assertEquals("secretKey", secret.getName());
        assertEquals("s", secret.getValue());
        assertTrue(secret.getPassword() && secret.isMandatory());
        MultiSelectField region = (MultiSelectField) form.getFields().get(1);
        assertEquals("r2", region.getValues().get(1).getId());
        // A multi-select takes the list of selected ids as its value, and getValue returns an
        // equal list.
        region.setValue(Arrays.asList("r1", "r2"));
        assertEquals(Arrays.asList("r1", "r2"), region.getValue());
    }

    @Test
    void formTestReadsTheShippedForm() throws Throwable {
        // Passes when FormTest.main writes yay anywhere in its standard output.
        assertTrue(TestSupport.stdoutOf(() -> FormTest.main(new String[0])).contains("yay"));
    }
}
