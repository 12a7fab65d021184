/*
 * Immutable pair of an int id and a name, both fixed by the constructor and exposed through
 * getters.
 */
package id.onex.hospitalshipment.util.api.location;

public class LocationResponse {
    private final int id;
    private final String name;

    public LocationResponse(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
