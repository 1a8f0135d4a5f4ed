/*
 * Wraps a plugin's JSON configuration tree and reads typed values out of it by key. The
 * constructor keeps the root and caches its formData child, and each getter looks a key up on the
 * root (or on a node the caller passes) and converts it. On a failure the getters print a
 * diagnostic through debug, which writes only when printToConsole is set. The list getters then
 * wrap the error in PluginBadConfigException, while the others rethrow the original exception.
 */
package api.pojo.config;

import api.exeptions.PluginBadConfigException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import utils.FileUtil;

@SuppressWarnings("SpellCheckingInspection")
public class PluginConfiguration {

    public static final String NAME                   = "name";

    protected JsonNode         pluginConfiguration;

    protected JsonNode         formData;



    /**
     * Off by default, so debug prints nothing unless a subclass or caller turns it on.
     */
    protected boolean          printToConsole = false;

    /**
     * Joins the string forms of all arguments with no separator, so debug("a", 1) prints a1; a
     * printing failure is swallowed, leaving the caller's own rethrow in place.
     */
    protected void debug(Object ... strs){
        if (printToConsole && strs != null && strs.length > 0) {
            try {
                System.out.println(Arrays.stream(strs).map(String::valueOf).collect(Collectors.joining()));
            } catch (Exception ignored) {
            }
        }
    }

    public PluginConfiguration(JsonNode pluginConfiguration) {

        this.pluginConfiguration = pluginConfiguration;

        // A null configuration leaves formData null as well, since reading a child needs a root.
        if(pluginConfiguration != null){
            this.formData = getConfigAsJsonNode("formData");
        }
    }

    public String getConfigAsString(String property) {
       return  getConfigAsString(pluginConfiguration, property);
    }

    public String getConfigAsString(JsonNode node,String property  ) {
        try {
            // A missing key gives null rather than an exception; a present value is returned as
            // its text form.
            return node.get(property) == null ? null : node.get(property).asText();
        } catch (Exception e) {
            debug("failed to get property with the key of : " + property + " the value found was " +
                    node.get(property));
            throw e;
        }
    }

    public List<String> getConfigAsListOfString(String property) {
        return getConfigAsListOfString(pluginConfiguration, property);
    }

    public List<String> getConfigAsListOfString(JsonNode node, String property) {

        try {
            JsonNode jsonNode = node.get(property);
            if(jsonNode == null){
                return null;
            }
            // An array is bound element by element to strings, while a single value is wrapped, so
            // "a" gives [a] and ["a","b"] gives [a, b]; both results are fixed size.
            if (jsonNode instanceof ArrayNode) {
                return Arrays.asList(FileUtil.mapper.treeToValue(jsonNode, String[].class));
            } else {
                return Collections.singletonList(jsonNode.asText());
            }
        } catch (Exception e) {
            String message = "failed to get property with the key of : " + property + " the value found was " +
                    node.get(property);
            debug(message);
            throw new PluginBadConfigException(message, e);
        }
    }

    public List<Integer> getConfigAsListOfIntegers(String property) {
        try {
            final JsonNode jsonNode = pluginConfiguration.get(property);
            // There is no null check here; a binding failure, such as a non-numeric element,
            // surfaces as PluginBadConfigException.
            return  Arrays.asList(FileUtil.mapper.treeToValue(jsonNode, Integer[].class));
        } catch (Exception e) {
            String message = "failed to get property with the key of : " + property + " the value found was " +
                    pluginConfiguration.get(property);
            debug(message);
            throw new PluginBadConfigException(message, e);
        }
    }

    public long getConfigAsLong(String property) {

        try {
            // Parses the JSON text of the node, so 42 gives 42, but a quoted "42" keeps its quotes
            // and fails with NumberFormatException; a missing key throws too.
            return Long.parseLong(pluginConfiguration.get(property).toString());
        } catch (Exception e) {
            debug("failed to get property with the key of : " + property + " the value found was " +
                    pluginConfiguration.get(property));
            throw e;
        }

    }

    public int getConfigAsInt(String property, int defaultValue) {

        try {
            // The default applies only when the key is absent; a present value goes through
            // Jackson's asInt, so "7" gives 7 and non-numeric text gives 0.
            if(pluginConfiguration.get(property) == null){
                return defaultValue;
            }
            return pluginConfiguration.get(property).asInt();
        } catch (Exception e) {
            debug("failed to get property with the key of : " + property + " the value found was " +
                    pluginConfiguration.get(property));
            throw e;
        }

    }

    public ArrayNode getConfigAsArrayNode(String property) {

        try {
            // A missing key returns null, while a present non-array node fails the cast with
            // ClassCastException.
            return (ArrayNode) pluginConfiguration.get(property);
        } catch (Exception e) {
            debug("failed to get property with the key of : " + property + " the value found was " +
                    pluginConfiguration.get(property));
            throw e;
        }
    }

    public JsonNode getConfigAsJsonNode(String property) {
        try {
            return pluginConfiguration.get(property);
        } catch (Exception e) {
            debug("failed to get property with the key of : " + property + " the value found was " +
                    pluginConfiguration.get(property));
            throw e;
        }
    }

    public boolean getConfigAsBoolean(String property) {
        try {
            // Parses the JSON text, so only a literal true gives true; a quoted "true" is rendered
            // with quotes, so it gives false, and a missing key throws.
            return Boolean.parseBoolean(pluginConfiguration.get(property).toString());
        } catch (Exception e) {
            debug("failed to get property with the key of : " + property + " the value found was " +
                    pluginConfiguration.get(property));
            throw e;
        }
    }

    public JsonNode getPluginConfiguration() {
        return pluginConfiguration;
    }

    public JsonNode getFormData() {
        return formData;
    }
}
