package api.pojo.dataref;

/**
 * this class holds the pointers holding the position of the plugin
 */
public abstract class DataRef {

}
