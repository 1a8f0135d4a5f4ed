/*
 * Mutable holder pairing a plugin key with an id, read and written through plain getters and
 * setters.
 */
package impl.aws.management.pojo;

public class AWSServicePojo {

    protected String pluginKey;
    protected String id;

    public String getPluginKey() {
        return pluginKey;
    }

    public void setPluginKey(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
