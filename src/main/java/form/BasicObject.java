package form;

/**
 * One choice of a MultiSelectField, known by its id.
 */
public class BasicObject {
    /**
     * Read from the "id" property of each entry in a form file's values list.
     */
    protected String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
