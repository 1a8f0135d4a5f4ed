/*
 * Configuration for the file line reader, built from the formData child of the given JSON and read
 * by the key names below.
 */
package impl.file.line;

import api.pojo.config.PluginConfiguration;

import com.fasterxml.jackson.databind.JsonNode;

public class FilePluginConfig extends PluginConfiguration {


    public static final String INDEX_PLACEHOLDER = "indexPlaceHolder";
    public static final String FILE_PATH = "filePath";
    public static final String MIN_INDEX = "minIndexToReplace";


    public FilePluginConfig(JsonNode pluginConfiguration) {
        super(pluginConfiguration.get("formData"));
    }
}
