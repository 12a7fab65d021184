/*
 * Declares the wallet screen's contract: a view that only shows text messages, and a presenter for
 * purchases, top-ups, balance, history and payment lookups. No presenter method returns a value,
 * so results go into the widgets passed in or back through View.message.
 */
package id.onex.hospitalshipment.core.wallet;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.model.Shipment;

import java.util.ArrayList;

public interface WalletContract {

    interface View {
        void message(String message);
    }

    interface Presenter {
        void purchaseShipment(String userId, String refId, String trxId, ArrayList<Shipment> packagedShipments);
        void purchasePln(String subscriberId, String denom, String refId, String trxId, String day, String month);
        void getWalletHistory(RecyclerView recyclerView, TextView textEmptyDataView, ProgressBar progressBarLoadingProvinceAndCity, String userId);
        /**
         * Besides the user id, this takes a signature string, as purchasePulsaData does. Amounts
         * throughout this contract are passed as text.
         */
        void getBalance(LinearLayout layout, ProgressBar progressBar, String signature, TextView balanceText, String userId);
        void topUp(String userId, String amount, String paymentCode, String phoneNumber);
        void getDataTopUp(Spinner paymentSpinner, Spinner bankSpinner, LinearLayout triggerBtn, ProgressBar progressBarPaymentMethods);
        void getPaymentCategory(Spinner categorySpinner);
        void getProvinceAndCity(Spinner provinceSpinner, Spinner citySpinner);
        void purchasePulsaData(String phone, String productCode, String refId, String trxId, String signature, String userId);
        void create(String userId, String fullName, String balance, String phone);
    }
}
