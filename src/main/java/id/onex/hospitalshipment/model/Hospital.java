/*
 * Holds a hospital's identity, contact details and city as immutable strings, set once in the
 * constructor with no setters.
 */
package id.onex.hospitalshipment.model;

public class Hospital {

    private final String hospitalId;
    private final String hospitalCode;
    private final String hospitalName;
    private final String hospitalPhone;
    private final String hospitalAddress;
    private final String hospitalCity;
    /**
     * Kept as a string rather than a boolean, so callers read the flag by comparing its text.
     */
    private final String enableCODPayment;

    /**
     * All arguments are positional strings, so callers must pass them in field order: id, code,
     * name, phone, address, city, then the payment flag.
     */
    public Hospital(String hospitalId, String hospitalCode, String hospitalName, String hospitalPhone, String hospitalAddress, String hospitalCity, String enableCODPayment) {
        this.hospitalId = hospitalId;
        this.hospitalCode = hospitalCode;
        this.hospitalName = hospitalName;
        this.hospitalPhone = hospitalPhone;
        this.hospitalAddress = hospitalAddress;
        this.hospitalCity = hospitalCity;
        this.enableCODPayment = enableCODPayment;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalCode() {
        return hospitalCode;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalPhone() {
        return hospitalPhone;
    }

    public String getHospitalAddress() {
        return hospitalAddress;
    }

    public String getHospitalCity() {
        return hospitalCity;
    }

    public String getEnableCODPayment() {
        return enableCODPayment;
    }
}
