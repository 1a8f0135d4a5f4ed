/*
 * Holds one node of a management configuration tree: details, meta, config info, two user forms,
 * parent forms, a plugin JSON config and child nodes. Children are instances of the same class, so
 * a node carries its whole subtree. Request carries selected nodes of this type and Response
 * returns them.
 */
package api.managment;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import form.Form;

import java.util.List;
import java.util.Map;

import utils.FileUtil;

public class ManagementConfigPojo {
	/**
	 * Details, meta, config info and both forms start as empty objects, so their getters return
	 * non-null unless a setter passed null; parent forms, plugin config and children start null.
	 */
	protected ConfigurationDetails details = new ConfigurationDetails();
	protected Meta meta = new Meta();
	protected ConfigInfo configInfo = new ConfigInfo();
	protected UserForm userCredentialForm = new UserForm();
	protected UserForm  additionalConfigurationForm = new UserForm();
	protected Map<String, Form> parentForms;
	protected ObjectNode pluginConfig;
	protected List<ManagementConfigPojo> children;

	public ConfigInfo getConfigInfo() {
		return configInfo;
	}

	public ConfigurationDetails getDetails() {
		return details;
	}

	public void setDetails(ConfigurationDetails details) {
		this.details = details;
	}

	public ObjectNode getPluginConfig() {
		return pluginConfig;
	}

	public void setPluginConfig(ObjectNode pluginConfig) {
		this.pluginConfig = pluginConfig;
	}

	public Meta getMeta() {
		return meta;
	}

	public void setMeta(Meta meta) {
		this.meta = meta;
	}

	public Map<String, Form> getParentForms() {
		return parentForms;
	}

	public void setParentForms(Map<String, Form> parentForms) {
		this.parentForms = parentForms;
	}
	
	public UserForm getUserCredentialForm() {
		return userCredentialForm;
	}

	public void setUserCredentialForm(UserForm userCredentialForm) {
		this.userCredentialForm = userCredentialForm;
	}
	public UserForm getAdditionalConfigurationForm() {
		return additionalConfigurationForm;
	}

	public void setAdditionalConfigurationForm(UserForm additionalConfigurationForm) {
		this.additionalConfigurationForm = additionalConfigurationForm;
	}
	
	public List<ManagementConfigPojo> getChildren() {
		return children;
	}

	public void setChildren(List<ManagementConfigPojo> children) {
		this.children = children;
	}
	
	/**
	 * Deep-copies the node by converting it to a JSON tree with the shared mapper and binding it
	 * back to the runtime class, which copies the children too; any conversion failure returns
	 * null instead of throwing.
	 */
	public ManagementConfigPojo createDuplicate() {
		try {
			JsonNode jsonNode = FileUtil.mapper.valueToTree(this);
			return FileUtil.mapper.treeToValue(jsonNode, this.getClass());
		} catch (Exception e) {
			return null;
		}
	}

	public void setConfigInfo(ConfigInfo configInfo) {
		this.configInfo = configInfo;
	}

}
