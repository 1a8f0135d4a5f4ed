/*
 * Carries the item name of a management node.
 */
package api.managment;

public class Meta {

	protected String itemName;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

}
