/*
 * Management plugin base that adds nothing to the shared plugin base.
 */
package impl;

import api.ManagementPlugin;

public abstract class AbstractManagementPlugin extends AbstractPlugin implements ManagementPlugin {


}
