package api.managment;

import com.fasterxml.jackson.databind.node.ObjectNode;

import form.Form;

/**
 * formId and customForm are separate ways to name the form. dataValues holds the user's entries
 * for it.
 */
public class UserForm {
	String formId; //this is the id of either a cloud form or default form the plugin delivers
	ObjectNode dataValues;//this will be sent as data of the custom form
	Form customForm;//the form will add to the node to show which forms exists in root

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public ObjectNode getDataValues() {
		return dataValues;
	}

	public void setDataValues(ObjectNode dataValues) {
		this.dataValues = dataValues;
	}

	public Form getCustomForm() {
		return customForm;
	}

	public void setCustomForm(Form customForm) {
		this.customForm = customForm;
	}
}
