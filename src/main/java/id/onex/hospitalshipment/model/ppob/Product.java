/*
 * Holds one purchasable product as final values set once; the three-argument constructor chains
 * into the six-argument one.
 */
package id.onex.hospitalshipment.model.ppob;

/**
 * Purchasable product. The short constructor, used for wallet history, leaves id and price at 0.
 */
public class Product {
    private final int id;
    private final String productCode;
    private final String name;
    private final String type;
    private final int categoryId;
    private final double price;

    public Product(int id, String productCode, String name, String type, int categoryId, double price) {
        this.id = id;
        this.productCode = productCode;
        this.name = name;
        this.type = type;
        this.categoryId = categoryId;
        this.price = price;
    }

    /**
     * Chaining with zeros also leaves categoryId at 0, so products built here share the same id,
     * category and price.
     */
    public Product(String productCode, String name, String type) {
        this(0, productCode, name, type, 0, 0);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public double getPrice() {
        return price;
    }
}
