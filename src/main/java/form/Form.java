package form;

import java.util.List;

/**
 * A form a plugin delivers: its id and its fields.
 */
public class Form {
    protected String formId;
    /**
     * Order follows the form file; callers pick fields by index, so reordering the file moves
     * them.
     */
    protected List<Field> fields;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
