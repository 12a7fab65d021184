/*
 * Builds absolute endpoint URLs for the hospital shipment backend: login and registration,
 * hospitals, drug types, drugs, shipments by status, drug usage instructions, maintenance and
 * customers. Each method starts from the base URL, adds fixed path segments and any id with
 * Uri.Builder, and returns the result as a string without sending a request. The class holds no
 * instance state, so its methods can be called in any order and on any instance.
 */
package id.onex.hospitalshipment.util.api;

import android.net.Uri;

public class APIOneX {
    /**
     * Read once when the class is initialized, so changing the onex.base.url system property later
     * has no effect. The default already has the path /api, which buildUpon keeps and each
     * appendPath extends.
     */
    private static final String BASE_URL = System.getProperty("onex.base.url", "https://medsupply.example/api");
    /**
     * Public prefix with a trailing slash, to be joined to a name by plain string concatenation
     * rather than Uri.Builder. It reads its own property, onex.image.url, and no method in this
     * class uses it.
     */
    public static final String BASE_URL_LOAD_IMAGE = System.getProperty("onex.image.url", "https://medsupply.example/assets/upload/");

    public String login() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("user")
                .appendPath("login")
                .build()
                .toString();
    }

    public String register() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("user")
                .appendPath("create")
                .build()
                .toString();
    }

    public String hospital() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("hospital")
                .build()
                .toString();
    }

    /**
     * appendPath percent-encodes the id, so a value with a slash or a space stays a single
     * segment; for example, hospitalId "a b" gives .../drugtype/hospital/a%20b.
     */
    public String drugType(String hospitalId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drugtype")
                .appendPath("hospital")
                .appendPath(hospitalId)
                .build()
                .toString();
    }

    public String createDrugType() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drugtype")
                .appendPath("create")
                .build()
                .toString();
    }

    /**
     * Update and delete for drug types, drugs, shipments and usage instructions all follow the
     * pattern resource/action/id, while create leaves out the id segment.
     */
    public String updateDrugType(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drugtype")
                .appendPath("update")
                .appendPath(id)
                .build()
                .toString();
    }

    public String deleteDrugType(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drugtype")
                .appendPath("delete")
                .appendPath(id)
                .build()
                .toString();
    }

    public String drug(String hospitalId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drug")
                .appendPath("hospital")
                .appendPath(hospitalId)
                .build()
                .toString();
    }

    public String createDrug() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drug")
                .appendPath("create")
                .build()
                .toString();
    }

    public String updateDrug(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drug")
                .appendPath("update")
                .appendPath(id)
                .build()
                .toString();
    }

    public String deleteDrug(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("drug")
                .appendPath("delete")
                .appendPath(id)
                .build()
                .toString();
    }

    /**
     * The five status listings differ only in their second segment (pending, created, delivery,
     * completed or canceled), which is followed by user and the id.
     */
    public String pendingShipmentByUserId(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("pending")
                .appendPath("user")
                .appendPath(id)
                .build()
                .toString();
    }

    public String createdShipmentByUserId(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("created")
                .appendPath("user")
                .appendPath(id)
                .build()
                .toString();
    }

    public String deliveryShipmentByUserId(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("delivery")
                .appendPath("user")
                .appendPath(id)
                .build()
                .toString();
    }

    public String completedShipmentByUserId(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("completed")
                .appendPath("user")
                .appendPath(id)
                .build()
                .toString();
    }

    public String canceledShipmentByUserId(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("canceled")
                .appendPath("user")
                .appendPath(id)
                .build()
                .toString();
    }


    public String createShipment() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("create")
                .build()
                .toString();
    }

    public String updateShipment(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("update")
                .appendPath(id)
                .build()
                .toString();
    }

    public String deleteShipment(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("delete")
                .appendPath(id)
                .build()
                .toString();
    }

    /**
     * Uses the action segment cancel, which is distinct from the canceled segment used by the
     * listing in canceledShipmentByUserId.
     */
    public String cancelShipment(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("cancel")
                .appendPath(id)
                .build()
                .toString();
    }

    public String howToUseDrugByShipmentId(String shipmentId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("howtousedrug")
                .appendPath("shipment")
                .appendPath(shipmentId)
                .build()
                .toString();
    }

    public String createHowToUseDrug() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("howtousedrug")
                .appendPath("create")
                .build()
                .toString();
    }

    public String updateHowToUseDrug(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("howtousedrug")
                .appendPath("update")
                .appendPath(id)
                .build()
                .toString();
    }

    public String deleteHowToUseDrug(String id) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("howtousedrug")
                .appendPath("delete")
                .appendPath(id)
                .build()
                .toString();
    }

    /**
     * Takes no id; the order route sits beside create under shipment.
     */
    public String orderShipment() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("order")
                .build()
                .toString();
    }

    /**
     * The extra shipment segment separates this route from deleteHowToUseDrug, which puts an
     * instruction id right after delete. Passing a shipment id to the other method addresses a
     * different route.
     */
    public String deleteHowToUseDrugByShipmentId(String shipmentId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("howtousedrug")
                .appendPath("delete")
                .appendPath("shipment")
                .appendPath(shipmentId)
                .build()
                .toString();
    }

    public String maintenance() {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("maintenance")
                .build()
                .toString();
    }

    /**
     * Although the route sits under shipment, its final segment is a hospital id:
     * shipment/customer/{hospitalId}.
     */
    public String getAllCustomer(String hospitalId) {
        return Uri.parse(BASE_URL).buildUpon()
                .appendPath("shipment")
                .appendPath("customer")
                .appendPath(hospitalId)
                .build()
                .toString();
    }
}
