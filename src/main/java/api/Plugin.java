/*
 * Base plugin lifecycle: init with a JSON object config, dispose, and injection of a logger and an
 * HTTP service; noOp does nothing by default.
 */
package api;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.xpolog.plugins.common.interfaces.XpoLogLogger;
import com.xpolog.plugins.common.interfaces.services.http.XpoLogHttpService;

public interface Plugin {

	void init(ObjectNode config) throws Exception;

	void dispose() ;

	void setLogger(XpoLogLogger logger);

	void setHttpManager(XpoLogHttpService httpManager);
	
	default void noOp() {
		
	}

}
