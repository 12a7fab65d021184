package id.onex.hospitalshipment.model.ppob;

/**
 * Immutable operator id and name pair, as listed in the operator spinner.
 */
public class Operator {
    private final int id;
    private final String name;

    public Operator(int id, String name) {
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
