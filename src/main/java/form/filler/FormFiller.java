/*
 * Base form filler; its fill leaves the configuration unchanged.
 */
package form.filler;

import api.managment.ManagementConfigPojo;

public class FormFiller {

    public void  fill(ManagementConfigPojo managementConfigPojo){

    }
}
