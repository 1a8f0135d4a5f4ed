package api.managment;

/**
 * The plugin class of a management node and whether it is a data source or a management plugin.
 */
public class ConfigurationDetails {
	protected String className;
	/**
	 * The nodes a tree walk ends on are expected to carry DATASOURCE here.
	 */
	protected PluginType type;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public PluginType getType() {
		return type;
	}

	public void setType(PluginType type) {
		this.type = type;
	}

}
