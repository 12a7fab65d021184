/*
 * Declares the two roles for the pulsa/data and PLN purchase screens. The view only receives text
 * messages, while the presenter fills the spinners and labels it is handed, checks form input and
 * opens the next screen.
 */
package id.onex.hospitalshipment.core.ppob;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import id.onex.hospitalshipment.model.wallet.PaymentCategory;

public interface PPOBContract {
    interface View{
        void message(String msg);
    }

    interface Presenter{
        /**
         * wantToBuy is sent along with the chosen operator's id when the products for that
         * operator are fetched.
         */
        void getOperatorAndProduct(Spinner operator, Spinner product, ProgressBar progressBar,
                                   LinearLayout layout, TextView total, String wantToBuy);
        void validationPulsaData(String walletPhone, String phone, String type, int id,
                                 PaymentCategory paymentCategory, String note);
        void getPlnProduct(ProgressBar progressBar, LinearLayout layout, Spinner tvType, TextView tvProduct,
                           Spinner prepaid_product);
        void validationPLN(String number, String type, String productId, PaymentCategory paymentCategory,
                           String notes);
    }
}
