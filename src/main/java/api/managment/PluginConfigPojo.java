/*
 * Plain settings bean that PluginConfigInfo reads: the plugin key, the fully qualified class name
 * later loaded with Class.forName, and paths to the files holding the plugin config and the two
 * forms, each of which may be left empty so that the config becomes an empty object and the forms
 * stay null. The plugin type is copied across unchanged.
 */
package api.managment;

public class PluginConfigPojo {
	protected String pluginKey;
	protected String pluginClass;
	protected String pluginConfigPath;
	protected String userCredentialForm;
	protected String additionalConfigurationForm;
	protected PluginType pluginType;
	
	public String getPluginKey() {
		return pluginKey;
	}
	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}
	public String getPluginClass() {
		return pluginClass;
	}
	public void setPluginClass(String pluginClass) {
		this.pluginClass = pluginClass;
	}
	public String getPluginConfigPath() {
		return pluginConfigPath;
	}
	public void setPluginConfigPath(String pluginConfigPath) {
		this.pluginConfigPath = pluginConfigPath;
	}
	public String getUserCredentialForm() {
		return userCredentialForm;
	}
	public void setUserCredentialForm(String userCredentialForm) {
		this.userCredentialForm = userCredentialForm;
	}
	public String getAdditionalConfigurationForm() {
		return additionalConfigurationForm;
	}
	public void setAdditionalConfigurationForm(String additionalConfigurationForm) {
		this.additionalConfigurationForm = additionalConfigurationForm;
	}
	public PluginType getPluginType() {
		return pluginType;
	}
	public void setPluginType(PluginType pluginType) {
		this.pluginType = pluginType;
	}

}
