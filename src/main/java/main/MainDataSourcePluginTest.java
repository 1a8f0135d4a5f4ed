/*
 * Command-line runner that loads one or more test property files, builds a single plugin
 * configuration and runs each test against the same plugin. main reads the selected-plugin
 * properties to find the plugin's JSON configuration and its credential and data-source parameter
 * files, merges those two into a formData node, and passes the one ObjectNode to runPlugin for
 * every test. runPlugin builds a runner from the test's properties and calls init, execute and
 * destroy; the first failure leaves the loop, so later tests do not run.
 */
package main;

import api.exeptions.PluginBadConfigException;
import api.exeptions.TestFailedException;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import main.factory.PluginFactory;
import main.runner.PluginTestRunner;
import main.runner.RunnerFactory;
import main.runner.request.PluginRunnerRequest;

import utils.FileUtil;

public class MainDataSourcePluginTest
{
	public static String pathToSelectedPluginProperties = "test/testCases/selectedPlugin.properties";
	public static String pathToSelectedTest = "test/testCases/tests";
	
	public static final String PLUGIN_CLASS_NAME = "pluginClassName";
	public static final String PLUGIN_CONFIG_FILE = "pluginConfigFile";
	public static final String USER_CREDENTIALS_FILE = "userCredentialsFile";
	public static final String DATA_SOURCE_PARAMETERS_FILE = "dataSourceParameters";
	
	
	public static void main(String[] args) throws Exception {
		// No arguments keeps the default paths; exactly two replace the plugin-properties path and
		// the test path, and any other count is rejected.
		if( args != null && args.length > 0 )
		{
			if( args.length != 2 )
			{
				throw new PluginBadConfigException( "CLI arguments issue , please pass the path to the selected plugin , and the pass to tests folder\\file" );
			}
			pathToSelectedPluginProperties = args[ 0 ];
			pathToSelectedTest = args[ 1 ];
		}
		
		File selectedTest = new File( pathToSelectedTest );
		
		List<Properties> testConfigToRun = new ArrayList<>();
		
		if( ! selectedTest.exists() )
		{
			System.out.println( "the path to the test file or directory doest exist" );
			System.out.println( "the system tried to load the file from " + selectedTest.getPath() );
			return;
		}
		
		if( selectedTest.isDirectory() )
		{
			System.out.println( "the selected test is a directory, running on each file" );
			// Subdirectories and the selectedPlugin.properties file are skipped, so that file can
			// sit in the tests folder; every other file is loaded as a test.
			File[] testFiles = selectedTest.listFiles( file -> ! file.isDirectory() && ! file.getName().startsWith( "selectedPlugin.properties" ) );
			if( testFiles == null || testFiles.length == 0 )
			{
				System.out.println( "no test testFiles were found in the folder" );
			}
			else
			{
				// listFiles guarantees no order, and the loop walks its array backwards, so tests
				// run in the reverse of whatever order the file system returned.
				for( int i = testFiles.length - 1 ; i >= 0 ; i-- )
				{
					Properties currProp = FileUtil.getPropertiesFromFile( testFiles[ i ].getAbsolutePath() );
					testConfigToRun.add(currProp);
				}
			}
		}
		else
		{
			Properties currProp = FileUtil.getPropertiesFromFile( selectedTest.getAbsolutePath() );
			testConfigToRun.add(currProp);
		}
		
		Properties pluginConfig = FileUtil.getPropertiesFromFile( pathToSelectedPluginProperties );
		ObjectNode config = FileUtil.getJsonNodeFromFile( pluginConfig.getProperty(PLUGIN_CONFIG_FILE) );
		
		Properties userCreds = FileUtil.getPropertiesFromFile( pluginConfig.getProperty(USER_CREDENTIALS_FILE) );
		Properties datasourceParameters = FileUtil.getPropertiesFromFile( pluginConfig.getProperty(DATA_SOURCE_PARAMETERS_FILE) );
		Map<Object, Object> formData = new HashMap<>();
		if (userCreds.size() > 0) {
			formData.putAll(userCreds);
		}
		if (datasourceParameters != null && datasourceParameters.size() > 0) {
			// Data-source parameters are added after credentials, so a key present in both takes
			// the parameter value.
			formData.putAll(datasourceParameters);
		}
		JsonNode jsonNode = FileUtil.mapper.convertValue(formData, JsonNode.class);
		// putIfAbsent leaves a formData node already present in the JSON configuration untouched,
		// and in that case the merged credentials and parameters are dropped.
		config.putIfAbsent("formData", jsonNode);
		
		
		if( ! testConfigToRun.isEmpty() )
		{
			for (Properties testProperties : testConfigToRun)
			{
				runPlugin( pluginConfig.getProperty( PLUGIN_CLASS_NAME ), config, testProperties );
			}
		}
	}
	
	
	private static void runPlugin( String pluginClass , ObjectNode pluginConfiguration , Properties testProperties )
	{
		PluginTestRunner runner = RunnerFactory.buildRunnerFromProperties( testProperties );
		PluginRunnerRequest request = new PluginRunnerRequest();
		request.setPluginClass( PluginFactory.getPluginClassFromClassName( pluginClass ) );
		request.setConfigurationRequest( pluginConfiguration );
		runner.setRunnerRequest( request );
		// init runs outside the try, so the destroy in finally covers only runs where init
		// returned.
		runner.init();
		try
		{
			runner.execute();
		}
		catch( TestFailedException e )
		{
			// TestFailedException passes through unchanged; any other exception is wrapped in one,
			// which must be unchecked because runPlugin declares no throws clause.
			throw e;
		}
		catch( Exception e )
		{
			throw new TestFailedException( "exception was caught during the execution of the test" , e );
		}
		finally
		{
			runner.destroy();
		}
	}
}
