/*
 * Collects the management nodes a management plugin returns; both add methods create the list on
 * first use.
 */
package api.managment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class Response {

	List<ManagementConfigPojo> nodes;

	public List<ManagementConfigPojo> getNodes() {
		return nodes;
	}

	public void setNodes(List<ManagementConfigPojo> nodes) {
		this.nodes = nodes;
	}

	public void addNode(ManagementConfigPojo node) {
		if (nodes == null) {
			nodes = new ArrayList<ManagementConfigPojo>();
		}
		nodes.add(node);
	}

	public void addNodes(List<ManagementConfigPojo> nodes) {
		if (this.nodes == null) {
			this.nodes = new ArrayList<ManagementConfigPojo>();
		}
		// An empty or null argument still leaves an empty list behind, so getNodes returns
		// non-null after any addNodes call.
		if (CollectionUtils.isEmpty(nodes)) {
			return;
		}
		this.nodes.addAll(nodes);
	}
}
