package form;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * A named form field; the "type" property of a form file tells which kind it is, so any mapper
 * reads it. A field is written from its members, not its getters, so one with nothing selected
 * copies too.
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({ @JsonSubTypes.Type(value = StringField.class, name = "StringField"),
        @JsonSubTypes.Type(value = MultiSelectField.class, name = "MultiSelectField") })
public abstract class Field {
    protected String name;
    protected boolean mandatory;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    // The type depends on the kind: a StringField returns a String, and a MultiSelectField returns
    // what was last set, such as a list of ids.
    public abstract Object getValue();

    // Takes Object so a form filler can set any kind of field without casting.
    public abstract void setValue(Object value);

    /**
     * Whether the field holds what it needs to be submitted.
     */
    public abstract boolean isFull();
}
