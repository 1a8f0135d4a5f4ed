/*
 * Plugin kinds: data source or management.
 */
package api.managment;

public enum PluginType {
	DATASOURCE, MANAGE
}
