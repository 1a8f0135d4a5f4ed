/*
 * Command-line runner for a management test: it collects test property files the way the
 * data-source runner does, but runs only one of them against a management bootstrap configuration.
 * The bootstrap JSON and the form-data file come from fixed resource paths, and the
 * selected-plugin properties are read only for the pluginByKeyFileToLoad entry passed to
 * PluginConfigurationManager. runPlugin gives the runner a request carrying the form filler and
 * the bootstrap pojo, with no plugin class, then calls init, execute and destroy in that order.
 */
package main;

import api.exeptions.PluginBadConfigException;
import api.exeptions.TestFailedException;
import api.managment.ManagementConfigPojo;

import com.fasterxml.jackson.databind.node.ObjectNode;

import form.filler.FormFiller;
import form.filler.FromFileFormFiller;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import main.factory.PluginConfigurationManager;
import main.runner.PluginTestRunner;
import main.runner.RunnerFactory;
import main.runner.request.PluginRunnerRequest;

import utils.FileUtil;

public class MainManageTestTemp
{
	/**
	 * Default paths used when main gets no arguments; passing two arguments replaces both.
	 */
	public static String pathToSelectedPluginProperties = "test/manageCases/selectedPlugin.properties";
	public static String pathToSelectedTest = "test/manageCases/tests";
	
	public static void main(String[] args) throws Exception {
		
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
			// Only plain files whose names end in properties are kept, leaving out
			// selectedPlugin.properties and any name starting with givenChoices.json.
			File[] testFiles = selectedTest.listFiles( file -> ! file.isDirectory() && ! file.getName().startsWith( "selectedPlugin.properties" ) && ! file.getName().startsWith( "givenChoices.json" ) && file.getName().endsWith( "properties" ) );
			if( testFiles == null || testFiles.length == 0 )
			{
				System.out.println( "no test testFiles were found in the folder" );
			}
			else
			{
				// Because the array is walked backwards, get(0) later picks the last file
				// listFiles returned, and the file system decides that order.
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
		
		Properties props =  FileUtil.getPropertiesFromFile(pathToSelectedPluginProperties);
		ObjectNode requestObj = FileUtil.getJsonNodeFromFile( "src/main/resources/testCases/manageTests/AWSManageBootsrap.json" );
		ManagementConfigPojo awsBootstrap = FileUtil.mapper.treeToValue( requestObj, ManagementConfigPojo.class );
		PluginConfigurationManager.loadAdditionalPluginsFromFile(props.getProperty("pluginByKeyFileToLoad"));
		FormFiller formFiller = new FromFileFormFiller("src/main/resources/testCases/manageTests/formData.json");
		
		// Only the first collected test runs; a folder with no matching files runs none.
		if( ! testConfigToRun.isEmpty() )
		{
			runPlugin(testConfigToRun.get(0), awsBootstrap , formFiller);
		}
	}
	
	private static void runPlugin( Properties runnerConfig , ManagementConfigPojo pojo,FormFiller formFiller) throws Exception
	{
		PluginTestRunner runner = RunnerFactory.buildRunnerFromProperties( runnerConfig );
		PluginRunnerRequest request = new PluginRunnerRequest();
		request.setFormFiller(formFiller);
		request.setConfigPojo(pojo );
		runner.setRunnerRequest( request );
		// init is called outside the try, so destroy runs only once init has returned; a
		// TestFailedException is rethrown as is, and any other exception is wrapped in one.
		runner.init();
		try
		{
			runner.execute();
		}
		catch( TestFailedException e )
		{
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
