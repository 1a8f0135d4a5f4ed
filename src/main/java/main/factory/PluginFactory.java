/*
 * Turns a plugin class, given directly or by name, into new plugin instances. Each instance gets a
 * new PluginHttpServiceImpl and is initialized with the configuration the factory holds. The typed
 * variants check the instance against the wanted interface before casting.
 */
package main.factory;

import api.DataSourcePlugin;
import api.ManagementPlugin;
import api.Plugin;
import api.exeptions.PluginBadConfigException;

import com.fasterxml.jackson.databind.node.ObjectNode;

import utils.http.PluginHttpServiceImpl;

public class PluginFactory {

    protected Class<?> pluginClass;
    protected ObjectNode pluginConfig;

    public PluginFactory(String pluginClassName) {
        pluginClass = getPluginClassFromClassName(pluginClassName);
    }

    public PluginFactory(Class<? extends Plugin> pluginClass) {
        this.pluginClass = pluginClass;
    }

    public PluginFactory(String pluginClassName, ObjectNode pluginConfig) {
        this.pluginClass = getPluginClassFromClassName(pluginClassName);
        this.pluginConfig = pluginConfig;
    }

    public PluginFactory(Class<? extends Plugin> pluginClass, ObjectNode pluginConfig) {
        this.pluginClass = pluginClass;
        this.pluginConfig = pluginConfig;
    }

    /**
     * A name that forName cannot load is rethrown as PluginBadConfigException without the
     * underlying cause. The unchecked cast is backed by the isAssignableFrom check.
     */
    public static Class<? extends Plugin> getPluginClassFromClassName(String pluginClassName){
        try{
            Class<?> pluginClass = Class.forName(pluginClassName);
            if(Plugin.class.isAssignableFrom(pluginClass)) {
                return (Class<? extends Plugin>) pluginClass;
            }else {
                throw new PluginBadConfigException("this is not a valid plugin class");
            }
        }catch (Exception e){
            throw new PluginBadConfigException("failed to initialize Plugin class ");
        }
    }

    public ManagementPlugin createManagementPlugin() {
        // The cast holds because createPlugin has already checked the instance against
        // ManagementPlugin.
        return (ManagementPlugin)createPlugin(ManagementPlugin.class);
    }

    public DataSourcePlugin createDataSourcePlugin() {
        return (DataSourcePlugin)createPlugin(DataSourcePlugin.class);
    }

    public Plugin createPlugin() {
       return createPlugin(Plugin.class);
    }

    /**
     * Each call builds a separate instance and needs a no-argument constructor that reflection can
     * call. The HTTP manager is set before init, so init can already use it. pluginConfig is null
     * when a constructor without configuration was used.
     */
    public Plugin createPlugin(Class<? extends Plugin> pluginType) {
        try{
            Object instance = pluginClass.getDeclaredConstructor().newInstance();
            if(pluginType.isAssignableFrom(instance.getClass())) {
                Plugin plugin = (Plugin)instance;
                plugin.setHttpManager(new PluginHttpServiceImpl());
                plugin.init(this.pluginConfig);
                return plugin;
            } else {
                throw new PluginBadConfigException("the class in the properties should be a Runner class");
            }
        }catch (Exception e){
            throw new PluginBadConfigException("failed to create instance of the plugin");
        }
    }
}
