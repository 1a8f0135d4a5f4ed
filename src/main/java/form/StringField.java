/*
 * A text form field that stores one string value along with a password flag; the generic setValue
 * accepts only a String.
 */
package form;

import api.exeptions.PluginIllegalConfigurationException;

import org.apache.commons.lang3.StringUtils;

public class StringField extends Field {


    protected String  value;

    protected Boolean password;

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Boolean getPassword() {
        return password;
    }

    public void setPassword(Boolean password) {
        this.password = password;
    }

    @Override
    public void setValue(Object value) {
        if(value instanceof String){
           this.value = (String) value;
           return;
        }
        throw new PluginIllegalConfigurationException("list contains non string objects for field " + getName());
    }

    @Override
    public boolean isFull() {
        // An optional field is always full; a mandatory one needs a non-null, non-empty value, so
        // "" counts as empty.
        return !isMandatory() ||
                !StringUtils.isEmpty(getValue());
    }
}
