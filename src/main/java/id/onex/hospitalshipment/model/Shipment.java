/*
 * Represents one shipment order: its recipe number and package, the customer and receiver, courier
 * details, cost, priority and five status strings from pending to canceled. It implements
 * Parcelable so a Shipment can be passed between Android components. writeToParcel flattens all
 * twenty fields as strings, and the Parcel constructor, reached through CREATOR, reads them back
 * in the same order. Identity, status, courier and receiver fields are final. Only the customer
 * details, recipe number, package name, priority, shipping cost and birthday have setters, so
 * those are the only parts that can change after construction.
 */
package id.onex.hospitalshipment.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Shipment implements Parcelable {
    private final String id;
    private String recipeNumber;
    private String packageName;
    private String customerName;
    private String customerPhone;
    private String customerAddress;
    private final String receiverName;
    private final String shipmentPending;
    private final String shipmentCreated;
    private final String shipmentDelivery;
    private final String shipmentCompleted;
    private final String shipmentCanceled;
    private final String userId;
    /**
     * Priority is stored as text here, although the shipment presenter takes it as a boolean.
     */
    private String isPriority;
    private final String courierId;
    /**
     * Cost is also text; setShippingCost replaces it as given, with no parsing or range check.
     */
    private String shippingCost;
    private final String courierName;
    private final String courierNumberPlate;
    private final String receiveTime;
    private String customerBirthday;

    /**
     * Every field is assigned from a positional string argument. With twenty strings in a row, the
     * compiler cannot catch two swapped values, so callers must follow this exact order.
     */
    public Shipment(String id, String recipeNumber, String packageName, String customerName, String customerPhone, String customerAddress, String receiverName, String shipmentPending, String shipmentCreated, String shipmentDelivery, String shipmentCompleted, String shipmentCanceled, String userId, String isPriority, String courierId, String shippingCost, String courierName, String courierNumberPlate, String receiveTime, String customerBirthday) {
        this.id = id;
        this.recipeNumber = recipeNumber;
        this.packageName = packageName;
        this.customerName = customerName;
        this.customerPhone = customerPhone;
        this.customerAddress = customerAddress;
        this.receiverName = receiverName;
        this.shipmentPending = shipmentPending;
        this.shipmentCreated = shipmentCreated;
        this.shipmentDelivery = shipmentDelivery;
        this.shipmentCompleted = shipmentCompleted;
        this.shipmentCanceled = shipmentCanceled;
        this.userId = userId;
        this.isPriority = isPriority;
        this.courierId = courierId;
        this.shippingCost = shippingCost;
        this.courierName = courierName;
        this.courierNumberPlate = courierNumberPlate;
        this.receiveTime = receiveTime;
        this.customerBirthday = customerBirthday;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Parcel keeps no field
     * names, so adding or moving a field on only one side shifts every later value into the wrong
     * field.
     */
    protected Shipment(Parcel in) {
        id = in.readString();
        recipeNumber = in.readString();
        packageName = in.readString();
        customerName = in.readString();
        customerPhone = in.readString();
        customerAddress = in.readString();
        receiverName = in.readString();
        shipmentPending = in.readString();
        shipmentCreated = in.readString();
        shipmentDelivery = in.readString();
        shipmentCompleted = in.readString();
        shipmentCanceled = in.readString();
        userId = in.readString();
        isPriority = in.readString();
        courierId = in.readString();
        shippingCost = in.readString();
        courierName = in.readString();
        courierNumberPlate = in.readString();
        receiveTime = in.readString();
        customerBirthday = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this public static CREATOR field to rebuild
     * instances; newArray only allocates an empty array of the requested size.
     */
    public static final Creator<Shipment> CREATOR = new Creator<Shipment>() {
        @Override
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        @Override
        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };

    /**
     * Setters exist only for the fields left non-final, and they assign the value as given, with
     * no validation.
     */
    public void setRecipeNumber(String recipeNumber) {
        this.recipeNumber = recipeNumber;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public void setIsPriority(String isPriority) {
        this.isPriority = isPriority;
    }

    public void setCustomerAddress(String customerAddress) {
        this.customerAddress = customerAddress;
    }

    public void setShippingCost(String shippingCost) {
        this.shippingCost = shippingCost;
    }

    public void setCustomerBirthday(String customerBirthday) {
        this.customerBirthday = customerBirthday;
    }

    public String getId() {
        return id;
    }

    public String getRecipeNumber() {
        return recipeNumber;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getCustomerAddress() {
        return customerAddress;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getShipmentPending() {
        return shipmentPending;
    }

    public String getShipmentCreated() {
        return shipmentCreated;
    }

    public String getShipmentDelivery() {
        return shipmentDelivery;
    }

    public String getShipmentCompleted() {
        return shipmentCompleted;
    }

    public String getShipmentCanceled() {
        return shipmentCanceled;
    }

    public String getUserId() {
        return userId;
    }

    public String getIsPriority() {
        return isPriority;
    }

    public String getCourierId() {
        return courierId;
    }

    public String getShippingCost() {
        return shippingCost;
    }

    public String getCourierName() {
        return courierName;
    }

    public String getCourierNumberPlate() {
        return courierNumberPlate;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public String getCustomerBirthday() {
        return customerBirthday;
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(recipeNumber);
        parcel.writeString(packageName);
        parcel.writeString(customerName);
        parcel.writeString(customerPhone);
        parcel.writeString(customerAddress);
        parcel.writeString(receiverName);
        parcel.writeString(shipmentPending);
        parcel.writeString(shipmentCreated);
        parcel.writeString(shipmentDelivery);
        parcel.writeString(shipmentCompleted);
        parcel.writeString(shipmentCanceled);
        parcel.writeString(userId);
        parcel.writeString(isPriority);
        parcel.writeString(courierId);
        parcel.writeString(shippingCost);
        parcel.writeString(courierName);
        parcel.writeString(courierNumberPlate);
        parcel.writeString(receiveTime);
        parcel.writeString(customerBirthday);
    }
}
