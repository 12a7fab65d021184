/*
 * Collects the wallet PIN and completes a purchase through the wallet presenter. getData reads the
 * "tag" extra and fills only the fields that purchase needs. That means product, phone, notes and
 * payment category for "pulsa_data"; notes, inquiry and payment category for "pln"; and shipping
 * cost and shipment list for "shipment". The wallet phone is read for any non-null tag. The verify
 * button dispatches on the same tag to the matching purchase call, and results come back as long
 * toasts through message.
 */
package id.onex.hospitalshipment.ui.activity.wallet.pin;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;
import id.onex.hospitalshipment.model.Shipment;
import id.onex.hospitalshipment.model.ppob.PLNInquiry;
import id.onex.hospitalshipment.model.wallet.PaymentCategory;

import java.util.ArrayList;

public class PinActivity extends AppCompatActivity implements View.OnClickListener, WalletContract.View {
    private EditText mPin;
    private Button mVerify;
    private WalletPresenter mPresenter;
    /**
     * Only getData sets these fields, and only for their own tag, so a field that belongs to
     * another tag stays null.
     */
    private String productId, walletPhoneNumber, phoneNumber, notes, keyTag, shippingCost;
    private PLNInquiry plnInquiry;
    private PaymentCategory paymentCategory;
    private ArrayList<Shipment> shipmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        initPresenter();
        initView();
        onClickListener();
        getData();
    }

    private void initPresenter() {
        mPresenter = new WalletPresenter(this, this);
    }

    private void initView() {
        mPin = findViewById(R.id.et_pin_wallet);
        mVerify = findViewById(R.id.btn_verify);
    }

    private void onClickListener() {
        mVerify.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mVerify && keyTag != null) {
            // Each case uses only the fields that getData filled for the same tag. No tag, or a
            // tag not listed here, makes the button do nothing. The PIN is read at click time, not on
            // creation.
            switch (keyTag) {
                case "pulsa_data":
                    // The payment category id and the notes come from the extras of whichever
                    // screen sent the "pulsa_data" tag.
                    mPresenter.purchasePulsaData(mPin.getText().toString(), walletPhoneNumber, phoneNumber, productId, paymentCategory.getId(), notes);
                    break;
                case "pln":
                    // "pln" pays for an earlier inquiry, so it sends the inquiry's reference id
                    // and transaction id instead of a product id.
                    mPresenter.purchasePln(mPin.getText().toString(), walletPhoneNumber, plnInquiry.getRefId(),
                            plnInquiry.getTrxId(), paymentCategory.getId(), notes);
                    break;
                case "shipment":
                    // A shipment purchase sends the cost string exactly as received and the whole
                    // list, with no notes and no payment category.
                    mPresenter.purchaseShipment(mPin.getText().toString(), walletPhoneNumber, shippingCost, shipmentList);
                    break;
            }
        }
    }

    private void getData() {
        // The tag decides which extras are read. The keys must match the ones the calling screen
        // put in, such as PaymentMethodActivity for "shipment".
        keyTag = getIntent().getStringExtra("tag");
        if (keyTag != null) {
            switch (keyTag) {
                case "pulsa_data":
                    productId = getIntent().getStringExtra("product_id");
                    notes = getIntent().getStringExtra("notes");
                    phoneNumber = getIntent().getStringExtra("phone");
                    paymentCategory = getIntent().getParcelableExtra("payment_category");
                    break;
                case "pln":
                    notes = getIntent().getStringExtra("notes");
                    plnInquiry = getIntent().getParcelableExtra("inquiry");
                    paymentCategory = getIntent().getParcelableExtra("payment_category");
                    break;
                case "shipment":
                    shippingCost = getIntent().getStringExtra("shipping_cost");
                    shipmentList = getIntent().getParcelableArrayListExtra("shipment_list");
                    break;
            }
            // This sits after the switch so that every non-null tag gets the wallet phone,
            // including tags the switch does not list.
            walletPhoneNumber = getIntent().getStringExtra("wallet_phone");
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
