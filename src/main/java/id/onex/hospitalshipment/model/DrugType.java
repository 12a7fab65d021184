/*
 * Immutable pair of an id and a display name for a drug type, fixed at construction.
 */
package id.onex.hospitalshipment.model;

public class DrugType {
    private final String id;
    private final String name;

    public DrugType(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

}
