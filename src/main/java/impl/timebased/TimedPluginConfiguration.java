/*
 * Reads typed settings for time-based plugins from the JSON configuration node held by the
 * PluginConfiguration base class. The generic getters fetch a key, pass the key and raw value to
 * debug when reading fails, and rethrow. The named getters pass fixed keys to them or fill in a
 * default when a key is absent: FORWARD for direction and 200 for the OK statuses. The look-back
 * span is taken from the form data first and comes from the JSON configuration only when the form
 * has no value.
 */
package impl.timebased;

import api.Direction;
import api.pojo.config.PluginConfiguration;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;

public abstract class TimedPluginConfiguration extends PluginConfiguration
{
	public TimedPluginConfiguration( JsonNode pluginConfiguration )
	{
		super( pluginConfiguration );
	}
	
	public final static String NEXT_TOKEN_FLOW = "nextTokenFlow";
	public final static String MAX_MILLIS_TO_GO_BACK = "maxMillisToGoBack";
	public final static String MAX_MILLIS_TO_GO_FORWARD = "maxMillisToGoForward";
	public final static String LIMIT_PER_REQUSET = "limitPerRequest";
	public final static String WINDOW_SIZE_IN_MILLIS = "windowsSizeInMillis";
	public final static String DIRECTION = "direction";
	public final static String RECORDS_GIVEN_AS_URL = "recordsGivenAsUrl";
	public final static String THROTTLE_SLEEP = "throttlePreventionSleepTimeInMillis";
	public final static String OK_HTTP_STATUSES = "okHttpStatuses";
	
	@Override
	public String getConfigAsString( String property )
	{
		try
		{
			// A missing key makes get return null, so asText throws; the catch logs that null and
			// rethrows.
			return pluginConfiguration.get( property ).asText();
		}
		catch( Exception e )
		{
			debug( "failed to get property with the key of : " + property + " the value found was " + pluginConfiguration.get( property ) );
			throw e;
		}
	}
	
	@Override
	public long getConfigAsLong( String property )
	{
		try
		{
			// toString gives the raw JSON text, so the value must be a JSON number: 5000 parses,
			// while the string "5000" keeps its quotes and fails with NumberFormatException.
			return Long.parseLong( pluginConfiguration.get( property ).toString() );
		}
		catch( Exception e )
		{
			debug( "failed to get property with the key of : " + property + " the value found was " + pluginConfiguration.get( property ) );
			throw e;
		}
	}
	
	@Override
	public boolean getConfigAsBoolean( String property )
	{
		return getConfigAsBoolean( property, false );
	}
	
	public boolean getConfigAsBoolean( String property , boolean defaultValue )
	{
		JsonNode jsonNode = pluginConfiguration.get( property );
		try
		{
			if ( jsonNode == null) {
				return defaultValue;
			}
			// Only an unquoted JSON true gives true; a string "true" prints with its quotes and
			// parses as false instead of throwing.
			return Boolean.parseBoolean( jsonNode.toString() );
		}
		catch( Exception e )
		{
			debug( "failed to get property with the key of : " + property + " the value found was " + jsonNode );
			throw e;
		}
	}
	
	public boolean isActivateNextTokenFlow()
	{
		return getConfigAsBoolean( NEXT_TOKEN_FLOW );
	}
	
	public long getLimitPerRequest()
	{
		return getConfigAsLong( LIMIT_PER_REQUSET );
	}
	
	public long getWindowTimeInMillis()
	{
		return getConfigAsLong( WINDOW_SIZE_IN_MILLIS );
	}
	
	public String getName()
	{
		return getConfigAsString( NAME );
	}
	
	public boolean isRecordGivenAsUrl()
	{
		return getConfigAsBoolean( RECORDS_GIVEN_AS_URL );
	}
	
	public Direction getDirection() {
		JsonNode directionNode = pluginConfiguration.get(DIRECTION);
		if (directionNode != null) {
			// Only text equal to BACKWARD's string form selects BACKWARD; any other text falls
			// back to FORWARD.
			return (Direction.BACKWARD.toString().equals(directionNode.asText())) ? Direction.BACKWARD : Direction.FORWARD;
		} else {
			return Direction.FORWARD; 	// default
		}
	}
	
	public List<Integer> getListOfOkHttpStatuses() {
		List<Integer> okHttpStatuses = getConfigAsListOfIntegers(OK_HTTP_STATUSES);
		if (okHttpStatuses == null || okHttpStatuses.isEmpty()) {
			okHttpStatuses = new ArrayList<>();
			okHttpStatuses.add(200); // default
		}
		return okHttpStatuses;
	}

	public long getMaxMillisToGoBack () {
		String timeToGoBack = getConfigAsString(this.formData, "timeToGoBack");
		if (timeToGoBack == null) {
			return getConfigAsLong( MAX_MILLIS_TO_GO_BACK );
		}
		if ("INF".equals(timeToGoBack)) {
			return -1;
		}
		// The form value is split on underscores and its third part decoded, so "x_y_3600000"
		// gives 3600000; Long.decode also accepts hex such as 0x10, and a value with fewer than
		// three parts throws.
		return Long.decode(timeToGoBack.split("_")[2]);
	}
}
