/*
 * Host logger interface plus a dispose call that releases logger resources.
 */
package api.logger;

import com.xpolog.plugins.common.interfaces.XpoLogLogger;

public interface PluginLogger extends XpoLogLogger {
	void dispose();
}
