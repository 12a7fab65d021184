/*
 * Carries an inquiry result with seven shared fields plus one of two optional groups, chosen by
 * constructor: either sn, plnBill, billAmount and period, or a single denom. The unused group
 * stays null. It is Parcelable: it writes all twelve fields, nulls included, and reads them back
 * in the same order, so either shape survives being passed between Android components.
 */
package id.onex.hospitalshipment.model.ppob;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class PLNInquiry implements Parcelable {
    private final String action;
    private final String refId;
    private final String trxId;
    private final String subscriberId;
    private final String name;
    private final String adminFee;
    private final String totalPay;

    /**
     * These five are not final because each public constructor assigns only some of them, and Java
     * requires a final field to be set by every constructor.
     */
    private String denom;
    private String sn;
    private String plnBill;
    private String billAmount;
    private String period;

    /**
     * First shape: fills sn, plnBill, billAmount and period and leaves denom null, so getDenom
     * returns null for objects built here.
     */
    public PLNInquiry(String action, String refId, String trxId, String subscriberId, String name, String adminFee, String totalPay, String sn, String plnBill, String billAmount, String period) {
        this.action = action;
        this.refId = refId;
        this.trxId = trxId;
        this.subscriberId = subscriberId;
        this.name = name;
        this.adminFee = adminFee;
        this.totalPay = totalPay;
        this.sn = sn;
        this.plnBill = plnBill;
        this.billAmount = billAmount;
        this.period = period;
    }

    /**
     * Second shape: fills denom and leaves sn, plnBill, billAmount and period null.
     */
    public PLNInquiry(String action, String refId, String trxId, String subscriberId, String name, String adminFee, String totalPay, String denom) {
        this.action = action;
        this.refId = refId;
        this.trxId = trxId;
        this.subscriberId = subscriberId;
        this.name = name;
        this.adminFee = adminFee;
        this.totalPay = totalPay;
        this.denom = denom;
    }

    /**
     * Reads the twelve fields in the order writeToParcel writes them, with denom before sn.
     * Changing either side alone would misplace every later field.
     */
    protected PLNInquiry(Parcel in) {
        action = in.readString();
        refId = in.readString();
        trxId = in.readString();
        subscriberId = in.readString();
        name = in.readString();
        adminFee = in.readString();
        totalPay = in.readString();
        denom = in.readString();
        sn = in.readString();
        plnBill = in.readString();
        billAmount = in.readString();
        period = in.readString();
    }

    public String getAction() {
        return action;
    }

    public String getRefId() {
        return refId;
    }

    public String getTrxId() {
        return trxId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public String getName() {
        return name;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public String getTotalPay() {
        return totalPay;
    }

    public String getDenom() {
        return denom;
    }

    public String getSn() {
        return sn;
    }

    public String getPlnBill() {
        return plnBill;
    }

    public String getBillAmount() {
        return billAmount;
    }

    public String getPeriod() {
        return period;
    }

    public static final Creator<PLNInquiry> CREATOR = new Creator<PLNInquiry>() {
        @Override
        public PLNInquiry createFromParcel(Parcel in) {
            return new PLNInquiry(in);
        }

        @Override
        public PLNInquiry[] newArray(int size) {
            return new PLNInquiry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel parcel, int i) {
        parcel.writeString(action);
        parcel.writeString(refId);
        parcel.writeString(trxId);
        parcel.writeString(subscriberId);
        parcel.writeString(name);
        parcel.writeString(adminFee);
        parcel.writeString(totalPay);
        parcel.writeString(denom);
        parcel.writeString(sn);
        parcel.writeString(plnBill);
        parcel.writeString(billAmount);
        parcel.writeString(period);
    }
}
