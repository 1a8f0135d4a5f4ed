/*
 * Turns a PluginConfigPojo, whose entries are a class name and file paths, into loaded values: the
 * plugin class, the JSON plugin config and the two forms parsed from their files. Any failure
 * while loading is rethrown as PluginBadConfigException. The second constructor sets only the
 * class, leaving the key, config, forms and type null. getPluginConfigClone hands out a deep copy,
 * so callers can edit the config without changing the stored one.
 */
package api.managment;

import api.Plugin;
import api.exeptions.PluginBadConfigException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import form.Form;

import org.apache.commons.lang3.StringUtils;

import utils.FileUtil;

public class PluginConfigInfo {
	protected String pluginKey;
	protected Class<? extends Plugin> clazz;
	protected ObjectNode pluginConfig;
	protected Form userCredentialForm;
	protected Form additionalConfigurationForm;
	protected PluginType type;

	public PluginConfigInfo(PluginConfigPojo pojo) {
		try {
			pluginKey = pojo.getPluginKey();
			// An unknown class name throws ClassNotFoundException, which the catch below wraps in
			// PluginBadConfigException.
			clazz = (Class<? extends Plugin>) Class.forName(pojo.getPluginClass());
			// if no path so the config will be {}
			if (StringUtils.isNotEmpty(pojo.getPluginConfigPath())) {
				pluginConfig = FileUtil.getJsonNodeFromFile(pojo.getPluginConfigPath());
			} else {
				pluginConfig = new ObjectMapper().createObjectNode();
			}

			// Both form paths are optional: an empty or null path leaves that form null instead of
			// failing.
			if (StringUtils.isNotEmpty(pojo.getUserCredentialForm())) {
				ObjectNode jsonNodeFromFile = FileUtil.getJsonNodeFromFile(pojo.getUserCredentialForm());
				userCredentialForm = FileUtil.mapper.treeToValue(jsonNodeFromFile, Form.class);
			}

			if (StringUtils.isNotEmpty(pojo.getAdditionalConfigurationForm())) {
				ObjectNode jsonNodeFromFile = FileUtil.getJsonNodeFromFile(pojo.getAdditionalConfigurationForm());
				additionalConfigurationForm = FileUtil.mapper.treeToValue(jsonNodeFromFile, Form.class);
			}

			this.type = pojo.getPluginType();

		} catch (Exception e) {
			throw new PluginBadConfigException(e);
		}

	}

	//this is for injection of on fly created plugins (not from config)
	public PluginConfigInfo(Class<? extends Plugin> clazz) {
		this.clazz = clazz;
	}

	public ObjectNode getPluginConfigClone() {
		if (pluginConfig != null) {
			return pluginConfig.deepCopy();
		}
		// For a class-only instance the config is null, so callers get a fresh empty object
		// instead.
		return FileUtil.mapper.createObjectNode();
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

	public Class<? extends Plugin> getClazz() {
		return clazz;
	}

	public void setClazz(Class<? extends Plugin> clazz) {
		this.clazz = clazz;
	}

	public ObjectNode getPluginConfig() {
		return pluginConfig;
	}

	public void setPluginConfig(ObjectNode pluginConfig) {
		this.pluginConfig = pluginConfig;
	}
	public Form getUserCredentialForm() {
		return userCredentialForm;
	}

	public void setUserCredentialForm(Form userCredentialForm) {
		this.userCredentialForm = userCredentialForm;
	}
	public Form getAdditionalConfigurationForm() {
		return additionalConfigurationForm;
	}

	public void setAdditionalConfigurationForm(Form additionalConfigurationForm) {
		this.additionalConfigurationForm = additionalConfigurationForm;
	}

	public PluginType getType() {
		return type;
	}

	public void setType(PluginType type) {
		this.type = type;
	}

}
