/*
 * Lets the user pay with wallet points or with cash on delivery. getData reads the caller's tag.
 * For the "shipment" tag it also reads the shipping cost and the shipment list, and for any
 * non-null tag it reads the wallet phone. Choosing points forwards these values under the same
 * extra keys to PinActivity, which reads them back by tag. Choosing COD orders the shipment list
 * straight through the shipment presenter. The back icon and the system back key just finish the
 * screen.
 */
package id.onex.hospitalshipment.ui.activity.wallet.payment_method;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;
import id.onex.hospitalshipment.ui.activity.wallet.pin.PinActivity;

import java.util.ArrayList;

public class PaymentMethodActivity extends AppCompatActivity implements View.OnClickListener, ShipmentContract.View {
    private CardView mPaymentPoint, mPaymentCOD;
    private TextView mTitle;
    private ImageView mBack;
    private ShipmentPresenter shipmentPresenter;
    private String shippingCost, walletPhoneNumber, keyTag;
    private ArrayList<Shipment> shipmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);

        initPresenter();
        initView();
        setupAppBar();
        onClickListener();
        getData();
    }

    private void initPresenter() {
        shipmentPresenter = new ShipmentPresenter(this, this);
    }

    private void initView() {
        mTitle = findViewById(R.id.tv_title);
        mBack = findViewById(R.id.img_back);
        mPaymentPoint = findViewById(R.id.cv_payment_point);
        mPaymentCOD = findViewById(R.id.cv_payment_cod);
    }

    private void setupAppBar() {
        mTitle.setText(getResources().getString(R.string.shipment_payment_method));
    }

    private void onClickListener() {
        mBack.setOnClickListener(this);
        mPaymentPoint.setOnClickListener(this);
        mPaymentCOD.setOnClickListener(this);
    }

    private void getData() {
        // With no "tag" extra nothing below is read, so every field stays null and is forwarded as
        // null.
        keyTag = getIntent().getStringExtra("tag");
        if (keyTag != null) {
            if ("shipment".equals(keyTag)) {
                shippingCost = getIntent().getStringExtra("shipping_cost");
                shipmentList = getIntent().getParcelableArrayListExtra("shipment_list");
            }
            // This is read for every non-null tag, not only "shipment", so other tags still pass a
            // wallet phone on.
            walletPhoneNumber = getIntent().getStringExtra("wallet_phone");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mPaymentPoint) {
            Intent intent = new Intent(this, PinActivity.class);
            intent.putExtra("tag", keyTag);
            intent.putExtra("shipping_cost", shippingCost);
            intent.putExtra("wallet_phone", walletPhoneNumber);
            // The tag and these keys must match the ones PinActivity.getData reads. A key renamed
            // on one side arrives as null on the other.
            intent.putExtra("shipment_list", shipmentList);
            startActivity(intent);
        } else if (view == mPaymentCOD) {
            // The order goes out with the literal payment type "COD". This screen stays open, and
            // any result is shown through message.
            shipmentPresenter.order(shipmentList, "COD");
        } else if (view == mBack) {
            finish();
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // This gives the system back key the same behaviour as the back icon.
        finish();
    }
}
