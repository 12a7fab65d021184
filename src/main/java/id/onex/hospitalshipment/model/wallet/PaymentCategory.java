/*
 * Carries a payment category through the purchase screens as a Parcelable of three strings;
 * CREATOR rebuilds it from a Parcel.
 */
package id.onex.hospitalshipment.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Payment category passed along the purchase screens. toString() gives the name, which the
 * category spinner shows.
 */
public class PaymentCategory implements Parcelable {
    private final String id;
    private final String code;
    private final String name;

    public PaymentCategory(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * Reads id, code and name in the order writeToParcel writes them; code has no getter but still
     * travels in the Parcel.
     */
    protected PaymentCategory(Parcel in) {
        id = in.readString();
        code = in.readString();
        name = in.readString();
    }

    public static final Creator<PaymentCategory> CREATOR = new Creator<PaymentCategory>() {
        @Override
        public PaymentCategory createFromParcel(Parcel in) {
            return new PaymentCategory(in);
        }

        @Override
        public PaymentCategory[] newArray(int size) {
            return new PaymentCategory[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @NonNull
    @Override
    public String toString() {
        // Only the name is shown, while id and code stay on the selected object.
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // Keep this order matched to the Parcel constructor.
        parcel.writeString(id);
        parcel.writeString(code);
        parcel.writeString(name);
    }
}
