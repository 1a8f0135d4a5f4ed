/*
 * Holds a multi-choice form field: the offered values with their ids, plus selected, default,
 * allowed and excluded id lists. setValue accepts one id or a list of ids and checks each one
 * through isValueAllowed. The selection is stored only when every id passes. isFull then reports
 * whether a mandatory field has a non-empty selection.
 */
package form;

import api.exeptions.PluginIllegalConfigurationException;

import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;

public class MultiSelectField extends Field {

    protected List<BasicObject> values;

    protected List<String>      defaultSelectedIds;

    protected List<String>      selectedIds;

    protected List<String>      allowedIds;

    protected List<String>      excludedIds;


    @Override
    public void setValue(Object value) {
        if(value instanceof String){
            String valueAsString = (String) value;
            // A single id that is not among the offered values leaves the previous selection
            // unchanged; excluded or disallowed ids throw instead.
            if(isValueAllowed(valueAsString)){
                this.selectedIds = Collections.singletonList(valueAsString);
            }
        }
        else if(value instanceof List){
            final List listOfObjects = (List) value;
            // One unknown id blocks the whole list, yet the loop keeps going, so a later
            // non-string element still throws.
            boolean canUseList = true;
            for(Object o : listOfObjects){
                if(o instanceof String){
                   if(!isValueAllowed((String) o)){
                       canUseList = false;
                   }
                }
                else{
                    throw new PluginIllegalConfigurationException("list contains non string objects for field " + getName());
                }
            }

            if(canUseList){
                // The caller's list itself is stored, not a copy.
                this.selectedIds = (List<String>) value;
            }
        }
    }

    @Override
    public Object getValue() {
        // Every selected id, or null when nothing has been selected.
        return selectedIds;
    }


    @Override
    public boolean isFull() {
        return !isMandatory() ||
                !CollectionUtils.isEmpty(getSelectedIds());
    }


    /**
     * Checks run in order: an excluded id throws, then a non-empty allowed list that lacks the id
     * throws, then the id must match one of the values; a null or empty values list throws. For
     * example, with values [a, b] and no allowed list, "a" gives true and "c" gives false.
     */
    boolean isValueAllowed(String value) {
        if(excludedIds != null && excludedIds.contains(value)){
            throw new PluginIllegalConfigurationException("the value \"" + value + "\" was found in the excluded ids list");
        }

        if(!(allowedIds == null || allowedIds.isEmpty())){
            if(!allowedIds.contains(value)){
                throw new PluginIllegalConfigurationException(" allowed list wasnt empty and the value \"" + value + "\" was not present in the allowed list ");
            }
        }

        if(values != null && !values.isEmpty()){
            for(BasicObject basicObject : values){
                if(basicObject.getId().equals(value)){
                    return true;
                }
            }
            return false;
        }
        else{
            throw new PluginIllegalConfigurationException(" there were no allowed values to choose from");
        }
    }


    public List<BasicObject> getValues() {
        return values;
    }

    public void setValues(List<BasicObject> values) {
        this.values = values;
    }

    public List<String> getDefaultSelectedIds() {
        return defaultSelectedIds;
    }

    public void setDefaultSelectedIds(List<String> defaultSelectedIds) {
        this.defaultSelectedIds = defaultSelectedIds;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<String> getExcludedIds() {
        return excludedIds;
    }

    public void setExcludedIds(List<String> excludedIds) {
        this.excludedIds = excludedIds;
    }
}
