/*
 * Fills a configuration's user credential form and its additional configuration form with data
 * loaded once from a JSON file. Each form's data is picked by a key built from the form id and the
 * item name.
 */
package form.filler;

import api.exeptions.PluginBadConfigException;
import api.managment.ManagementConfigPojo;
import api.managment.Meta;
import api.managment.UserForm;

import com.fasterxml.jackson.databind.node.ObjectNode;

import utils.FileUtil;

public class FromFileFormFiller extends FormFiller{

    private ObjectNode jsonNodeFromFile;
    private String path;

    public FromFileFormFiller(String path) {

        this.path = path;

        // A file that cannot be read fails here, not at the first fill.
        try {
            this.jsonNodeFromFile = FileUtil.getJsonNodeFromFile(path);
        } catch (Exception e) {
            throw new PluginBadConfigException("failed to read the form data file " + path, e);
        }

    }

    protected void fill(UserForm userForm, Meta meta){
         if(userForm == null || meta == null){
             return;
         }

         String formId = userForm.getFormId();
        // The key joins the form id and item name with an underscore, so form "creds" for item
        // "prod" reads "creds_prod"; a missing key passes null to setDataValues.
        ObjectNode jsonNode = (ObjectNode) jsonNodeFromFile.get(formId + "_" + meta.getItemName());
        userForm.setDataValues(jsonNode);
    }

    @Override
    public void fill(ManagementConfigPojo managementConfigPojo) {
        fill(managementConfigPojo.getUserCredentialForm(),managementConfigPojo.getMeta());
        fill(managementConfigPojo.getAdditionalConfigurationForm(),managementConfigPojo.getMeta());
    }
}
