/*
 * Wraps the plugin's JSON configuration and gives the datasource the AWS settings it needs. The
 * public constants are key names the datasource reads from the top-level configuration. The
 * getters read the credentials and the region from the form data section held by the parent class.
 */
package impl.aws.datasource;

import com.fasterxml.jackson.databind.JsonNode;

import impl.timebased.TimedPluginConfiguration;

public class AWSPluginConfig extends TimedPluginConfiguration {
	
	public final static String AMZ_TARGET = "amzTarget";
	public final static String CALL_TYPE = "callType";
	public final static String SERVICE = "service";
	public final static String END_POINT = "endPoint";
	public final static String HOST = "host";
	public final static String REGION_PLACE_HOLDER = "regionPlaceHolder";
	public final static String CONTENT_TYPE = "contentType";
	public final static String SIGNED_HEADERS = "signedHeaders";
	public final static String FORMAT_FOR_NOW_FUNCTION = "formatForNowFunc";
	private final static String FORM_DATA = "formData";

	private final static String ACCESS_KEY_PROP_KEY = "accessKey";
	private final static String SECRET_KEY_PROP_KEY = "secretKey";
	private final static String REGION_PROP_KEY = "selectedRegion";

	public AWSPluginConfig(JsonNode pluginConfiguration) {
		super(pluginConfiguration);
	}


	public String getAccessKey() {
		return getConfigAsString(formData, ACCESS_KEY_PROP_KEY);
	}
	
	public String getSecretKey() {
		return getConfigAsString(formData, SECRET_KEY_PROP_KEY);
	}


	/**
	 * Only the first selected region is used. An empty selection list makes get(0) throw.
	 */
	public String getRegion() {
		return getConfigAsListOfString(formData, REGION_PROP_KEY).get(0);
	}

}
