/*
 * Carries one receiving bank account between screens as a Parcelable, and reads as its bankName
 * wherever it is turned into text. The Parcel constructor and writeToParcel move the six strings
 * in one shared order, and CREATOR lets Android rebuild a Bank from that Parcel.
 */
package id.onex.hospitalshipment.model.wallet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Bank account that receives top-ups. toString() gives the bank name, which the bank spinner
 * shows and the top-up matches against.
 */
public class Bank implements Parcelable {
    private final String id;
    private final String accountNumber;
    private final String accountName;
    private final String bankCode;
    private final String bankName;
    private final String bankType;

    public Bank(String id, String accountNumber, String accountName, String bankCode, String bankName, String bankType) {
        this.id = id;
        this.accountNumber = accountNumber;
        this.accountName = accountName;
        this.bankCode = bankCode;
        this.bankName = bankName;
        this.bankType = bankType;
    }

    /**
     * Each readString takes the next string in write order, so a field added here must be added at
     * the same place in writeToParcel, or every later field shifts by one.
     */
    protected Bank(Parcel in) {
        id = in.readString();
        accountNumber = in.readString();
        accountName = in.readString();
        bankCode = in.readString();
        bankName = in.readString();
        bankType = in.readString();
    }

    public static final Creator<Bank> CREATOR = new Creator<Bank>() {
        @Override
        public Bank createFromParcel(Parcel in) {
            return new Bank(in);
        }

        @Override
        public Bank[] newArray(int size) {
            return new Bank[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getBankName() {
        return bankName;
    }

    @NonNull
    @Override
    public String toString() {
        // Two accounts at the same bank give the same text, so a spinner shows them with identical
        // labels.
        return bankName;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no content flags to report.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        // Same order as the Parcel constructor reads.
        parcel.writeString(id);
        parcel.writeString(accountNumber);
        parcel.writeString(accountName);
        parcel.writeString(bankCode);
        parcel.writeString(bankName);
        parcel.writeString(bankType);
    }
}
