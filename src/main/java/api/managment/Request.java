/*
 * Carries the management nodes the caller selected for a management plugin.
 */
package api.managment;

import java.util.List;

public class Request {
	protected List<ManagementConfigPojo> selectedNodes;

	public List<ManagementConfigPojo> getSelectedNodes() {
		return selectedNodes;
	}

	public void setSelectedNodes(List<ManagementConfigPojo> selectedNodes) {
		this.selectedNodes = selectedNodes;
	}

}
