package api.managment;

/**
 * reuseParent is a Boolean, so null is possible and distinct from false.
 */
public class ConfigInfo {
	//will be set to true if the inheret config plugin key needs to be used
	protected Boolean reuseParent;
	protected String pluginKey;

	public Boolean getReuseParent() {
		return reuseParent;
	}

	public void setReuseParent(Boolean reuseParent) {
		this.reuseParent = reuseParent;
	}

	public String getPluginKey() {
		return pluginKey;
	}

	public void setPluginKey(String pluginKey) {
		this.pluginKey = pluginKey;
	}

}
