/*
 * Reads one form definition file from a fixed path and binds it to Form, printing a line only if
 * binding succeeds.
 */
package form;

import com.fasterxml.jackson.databind.node.ObjectNode;

import utils.FileUtil;

public class FormTest {

    public static void main(String[] args) throws Exception {

        String path = "src/main/resources/aws/forms/AWSCloudTrailDataSourceForm.json";
        ObjectNode jsonNodeFromFile = FileUtil.getJsonNodeFromFile(path);

        Form form = FileUtil.mapper.treeToValue(jsonNodeFromFile, Form.class);

        System.out.println("yay");
    }
}
