/*
 * Builds a test runner from properties. The runnerClassName entry names the class, which must
 * implement PluginTestRunner and have a no-argument constructor. The runner gets the properties
 * before it is returned, but its request still has to be set.
 */
package main.runner;

import api.exeptions.PluginBadConfigException;

import java.util.Properties;

public class RunnerFactory {

    public static final String RUNNER_CLASS_NAME = "runnerClassName";

    public static PluginTestRunner buildRunnerFromProperties(Properties runnerProps) {
        String runnerClassName = runnerProps.getProperty(RUNNER_CLASS_NAME);
        try{
            Class<?> runnerClass = Class.forName(runnerClassName);
            if(PluginTestRunner.class.isAssignableFrom(runnerClass)) {
                Object instance = runnerClass.newInstance();
                PluginTestRunner pluginTestRunner = (PluginTestRunner) instance;
                pluginTestRunner.setRunnerProperties(runnerProps);
                return pluginTestRunner;
            } else {
                throw new PluginBadConfigException("this is not a legal Runner class");
            }
        }catch (Exception e){
            // A missing property, an unknown class or a failing constructor is reported here with
            // the class name, which is null when the property is absent.
            throw new PluginBadConfigException("failed to initialize runner class for class " + runnerClassName);
        }

    }
}
