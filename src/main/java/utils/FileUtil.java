/*
 * Loads plugin configuration from disk as Java properties, Jackson ObjectNodes or Form objects
 * mapped from JSON. Each loader prints the path and the parsed content to standard output.
 */
package utils;

import api.exeptions.PluginBadConfigException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import form.Form;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class FileUtil {

    public static final ObjectMapper mapper = new ObjectMapper().findAndRegisterModules();
    public static final boolean PRINT_CONFIG_TO_CONSOLE = true;


    /**
     * An IOException, such as a missing file, is rewrapped as PluginBadConfigException.
     * Try-with-resources closes the stream in both cases.
     */
    public static Properties getPropertiesFromFile(String path) throws Exception {
        try (InputStream input = new FileInputStream(path)) {
            Properties prop = new Properties();
            prop.load(input);
            System.out.println("\nproperties were loaded from:\t" +
                    path + "\nand the content was :");
            System.out.println(prop);
            return prop;
        } catch (IOException ex) {
            throw new PluginBadConfigException(ex);
        }
    }



    /**
     * Throws a Jackson exception if the top-level JSON value is not an object.
     */
    public static ObjectNode getJsonNodeFromFile(String path) throws Exception {
        ObjectNode node = mapper.readValue(Paths.get(path).toFile(), ObjectNode.class);
        System.out.println("File Was loaded into json from \t " +
                path + "\nand the content was : \n");
        System.out.println(node);
        return node;
    }


    /**
     * Returns null rather than throwing when the path is null or empty or the file does not exist.
     * Parse errors still propagate. The tree is mapped by a new ObjectMapper with no registered
     * modules.
     */
    public static Form getFormFromFile(String pathsToFormFile) throws Exception {
        if (StringUtils.isEmpty(pathsToFormFile))
            return null;
        File file = new File(pathsToFormFile);
        if (!file.exists()) {
            return null;
        }
        ObjectNode pluginFormFile = getJsonNodeFromFile(pathsToFormFile);
        return new ObjectMapper().treeToValue(pluginFormFile, Form.class);

    }


}
