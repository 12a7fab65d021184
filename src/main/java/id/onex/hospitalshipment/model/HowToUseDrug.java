/*
 * Records the usage instructions for one drug within one shipment, tying the two together through
 * drugId and shipmentId.
 */
package id.onex.hospitalshipment.model;

public class HowToUseDrug {
    private final String id;
    private final String drugId;
    private final String drugName;
    private final String howToUseDrug;
    private final String shipmentId;

    /**
     * All five values are fixed here. The drug name is held next to drugId, so reading it needs no
     * separate DrugType.
     */
    public HowToUseDrug(String id, String drugId, String drugName, String howToUseDrug, String shipmentId) {
        this.id = id;
        this.drugId = drugId;
        this.drugName = drugName;
        this.howToUseDrug = howToUseDrug;
        this.shipmentId = shipmentId;
    }

    public String getId() {
        return id;
    }

    public String getDrugId() {
        return drugId;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getHowToUseDrug() {
        return howToUseDrug;
    }

    public String getShipmentId() {
        return shipmentId;
    }
}
