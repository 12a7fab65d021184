/*
 * Pairs a user's id, name, phone and email with the Hospital they belong to, all fixed at
 * construction.
 */
package id.onex.hospitalshipment.model;

public class User {
    private final String userId;
    private final String fullName;
    private final String phone;
    private final String email;
    private final Hospital hospital;

    public User(String userId, String fullName, String phone, String email, Hospital hospital) {
        this.userId = userId;
        this.fullName = fullName;
        this.phone = phone;
        this.email = email;
        this.hospital = hospital;
    }

    public String getUserId() {
        return userId;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the same Hospital object passed to the constructor, not a copy.
     */
    public Hospital getHospital() {
        return hospital;
    }
}
