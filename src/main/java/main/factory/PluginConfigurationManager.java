/*
 * Keeps a static registry from plugin key to PluginConfigInfo, which is filled from a JSON list of
 * PluginConfigPojo and read by two conversion methods. initalizePojoFromConfigInfo turns a
 * registered entry into a ManagementConfigPojo skeleton holding the class name, type, key and form
 * ids. managementConfigToObject goes the other way: it merges a pojo's filled-in form values into
 * the plugin's stored configuration. Both depend on the key having been loaded first, and every
 * caller in the process shares the map.
 */
package main.factory;

import api.managment.ConfigInfo;
import api.managment.ConfigurationDetails;
import api.managment.ManagementConfigPojo;
import api.managment.Meta;
import api.managment.PluginConfigInfo;
import api.managment.PluginConfigPojo;
import api.managment.UserForm;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import utils.FileUtil;

public class PluginConfigurationManager {

    /**
     * Each load adds to the map. A key that appears again, in the same file or a later one,
     * replaces the earlier entry because put overwrites.
     */
    public static Map<String,PluginConfigInfo> pluginKeyToClassAndConfig = new HashMap<>();

    public static void loadAdditionalPluginsFromFile(String path) throws Exception {
        List<PluginConfigPojo> pluginConfigPojos = FileUtil.mapper.readValue(Paths.get(path).toFile(),
                new TypeReference<List<PluginConfigPojo>>(){});

        pluginConfigPojos.
                forEach(pojo -> pluginKeyToClassAndConfig.put(pojo.getPluginKey(),new PluginConfigInfo(pojo)));
    }

    public static PluginConfigInfo getPluginConfigInfo(String pluginKey) {
        return pluginKeyToClassAndConfig.get(pluginKey);
    }

    public static ManagementConfigPojo initalizePojoFromConfigInfo(PluginConfigInfo configInfo){
        ManagementConfigPojo ret = new ManagementConfigPojo();
        ConfigurationDetails details = new ConfigurationDetails();
        Meta meta = new Meta();
        ConfigInfo configInfoTemp = new ConfigInfo();
        UserForm userCredentialForm = new UserForm();
        UserForm additionalConfigurationForm = new UserForm();

        // Only the class name goes into the details; PluginFactory(String) can turn such a name
        // back into a class.
        details.setClassName(configInfo.getClazz().getName());
        details.setType(configInfo.getType());

        configInfoTemp.setPluginKey(configInfo.getPluginKey());

        // Both forms are always set on the result. When the plugin has no such form, the UserForm
        // stays empty, with no id or custom form, rather than null.
        if(configInfo.getUserCredentialForm() != null) {
            userCredentialForm.setFormId(configInfo.getUserCredentialForm().getFormId());
            userCredentialForm.setCustomForm(configInfo.getUserCredentialForm());
        }

        if(configInfo.getAdditionalConfigurationForm() != null) {
            additionalConfigurationForm.setFormId(configInfo.getAdditionalConfigurationForm().getFormId());
            additionalConfigurationForm.setCustomForm(configInfo.getAdditionalConfigurationForm());
        }

        ret.setMeta(meta);
        ret.setDetails(details);
        ret.setConfigInfo(configInfoTemp);
        ret.setUserCredentialForm(userCredentialForm);
        ret.setAdditionalConfigurationForm(additionalConfigurationForm);
        return ret;
    }

    public static ObjectNode managementConfigToObject(ManagementConfigPojo managementConfigPojo) {
        // The pojo's plugin key must already be registered. The stored configuration for that key
        // is the base that receives formData and meta.
        PluginConfigInfo pluginConfigInfo = pluginKeyToClassAndConfig.get(managementConfigPojo.getConfigInfo().getPluginKey());
        ObjectNode userData =  pluginConfigInfo.getPluginConfigClone();

        ObjectNode formData = new ObjectMapper().createObjectNode();

        UserForm additionalConfigurationForm = managementConfigPojo.getAdditionalConfigurationForm();
        UserForm userCredentialForm = managementConfigPojo.getUserCredentialForm();

        // Credential values are copied first and additional values second, and setAll overwrites
        // equal keys, so the additional form wins a clash. For example, credentials
        // {"user":"a","port":1} plus additional {"port":2} give {"user":"a","port":2}. A null
        // form, or a form with null values, is skipped.
        if(userCredentialForm != null && userCredentialForm.getDataValues() != null) {
            ObjectNode userDataValues = userCredentialForm.getDataValues();
            formData.setAll(userDataValues);
        }
        if(additionalConfigurationForm != null && additionalConfigurationForm.getDataValues() != null) {
            ObjectNode additionalDataValues = additionalConfigurationForm.getDataValues();
            formData.setAll(additionalDataValues);
        }

        // No meta field is added for a null or empty item name. formData is always set, as an
        // empty object when neither form had values.
        if(managementConfigPojo.getMeta() !=null && StringUtils.isNotEmpty(managementConfigPojo.getMeta().getItemName())){
            userData.put("meta",managementConfigPojo.getMeta().getItemName());
        }
        userData.set("formData",formData);
        return userData;
    }
}
