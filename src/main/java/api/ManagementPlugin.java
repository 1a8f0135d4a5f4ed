/*
 * Plugin contract that answers a management request with a response.
 */
package api;

import api.managment.Request;
import api.managment.Response;

public interface ManagementPlugin extends Plugin {
	Response geManagementComponents(Request req) throws Exception;
}
