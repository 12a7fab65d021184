/*
 * Holds one wallet transaction as a mutable bean: it is created empty and filled by setters, so
 * every field reads as null or 0 until its setter runs.
 */
package id.onex.hospitalshipment.model.wallet;

import id.onex.hospitalshipment.model.ppob.Product;

/**
 * One wallet transaction, filled through setters. bank is set only for top-ups and product only
 * for product purchases; both stay null otherwise.
 */
public class WalletHistory {
    /**
     * id and type can be set but have no getter here.
     */
    private int id;
    private String date;
    private String category;
    private String type;
    /**
     * Amount of the transaction as a double, 0 until setNominal runs.
     */
    private double nominal;
    private String status;
    /**
     * Holds the whole Bank object, so its name and account number come with the transaction.
     */
    private Bank bank;
    private Product product;

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setNominal(double nominal) {
        this.nominal = nominal;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setBank(Bank bank) {
        this.bank = bank;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    public String getDate() {
        return date;
    }

    public String getCategory() {
        return category;
    }

    public double getNominal() {
        return nominal;
    }

    public String getStatus() {
        return status;
    }

    public Bank getBank() {
        return bank;
    }

    public Product getProduct() {
        return product;
    }
}
