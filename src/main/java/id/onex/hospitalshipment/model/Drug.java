package id.onex.hospitalshipment.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Drug record passed to the edit form as a Parcelable. drugPhoto is a file name under the upload
 * path, and drugType holds the type's name rather than its id.
 */
public class Drug implements Parcelable {
    private final String id;
    private final String drugName;
    private final String drugPhoto;
    private final String drugType;

    public Drug(String id, String drugName, String drugPhoto, String drugType) {
        this.id = id;
        this.drugName = drugName;
        this.drugPhoto = drugPhoto;
        this.drugType = drugType;
    }

    /**
     * Reads fields in the order writeToParcel writes them.
     */
    protected Drug(Parcel in) {
        id = in.readString();
        drugName = in.readString();
        drugPhoto = in.readString();
        drugType = in.readString();
    }

    public static final Creator<Drug> CREATOR = new Creator<Drug>() {
        @Override
        public Drug createFromParcel(Parcel in) {
            return new Drug(in);
        }

        @Override
        public Drug[] newArray(int size) {
            return new Drug[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDrugName() {
        return drugName;
    }

    public String getDrugPhoto() {
        return drugPhoto;
    }

    public String getDrugType() {
        return drugType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(id);
        parcel.writeString(drugName);
        parcel.writeString(drugPhoto);
        parcel.writeString(drugType);
    }
}
