/*
 * Manages the user's pending shipments before payment. onViewCreated wires two presenters, the
 * list views, a floating add button and an order button, then starts the pending read with a new
 * list held in shipmentList. The add button opens the shipment form unless the list already holds
 * five entries. The order button sums the shipping costs in that list and confirms the total in
 * Indonesian currency format. It then sends the total, wallet phone and list either to
 * payment-method selection or straight to PIN entry.
 */
package id.onex.hospitalshipment.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;
import id.onex.hospitalshipment.ui.activity.shipment.FormShipmentActivity;
import id.onex.hospitalshipment.ui.activity.wallet.payment_method.PaymentMethodActivity;
import id.onex.hospitalshipment.ui.activity.wallet.pin.PinActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ShipmentFragment extends Fragment implements View.OnClickListener,
        ShipmentContract.View,
        AccountContract.View {

    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;
    private FloatingActionButton mFab;
    private Button mOrder;

    private ShipmentPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    /**
     * Created in getPendingShipment and shared with the presenter. onClick reads its size and
     * costs at click time, and the field is assigned within the same onViewCreated call that
     * registers the listeners, before any click can be handled.
     */
    private ArrayList<Shipment> shipmentList;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shipment,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);

        initPresenter();
        initView(view);
        onClickListener();
        getPendingShipment();
    }

    private void initPresenter() {
        mPresenter = new ShipmentPresenter(getContext(),
                this);
        mPresenterAccount = new AccountPresenter(getContext(),
                this);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_shipment);
        mFab = view.findViewById(R.id.fab);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mEmptyView = view.findViewById(R.id.tv_empty);
        mOrder = view.findViewById(R.id.btn_order);
    }

    private void onClickListener() {
        mFab.setOnClickListener(this);
        mOrder.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == mFab) {
            // Five or more pending entries block the form. For example, with 5 entries the notice
            // appears, while with 4 the form opens with the user id. The dialog is not cancelable,
            // so only OK closes it.
            if (shipmentList.size() >= 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(false);
                builder.setTitle("Pemberitahuan");
                builder.setMessage("Maaf, data pengiriman kamu sudah mencapai batas maksimal. " +
                        "\n\n" +
                        "Silahkan tekan tombol 'Pesan' terlebih dahulu untuk melanjutkan.");
                builder.setPositiveButton("OK",
                        (dialog, which) -> dialog.dismiss());
                builder.show();
            } else {
                Intent intent = new Intent(getContext(), FormShipmentActivity.class);
                intent.putExtra("user_id", mPresenterAccount.getUserId());
                startActivity(intent);
            }
        } else {
            double total = 0;

            // Each cost is a string parsed as a double and added to the total; for example, costs
            // "15000" and "12500" give 27500.0.
            for (int i = 0; i < shipmentList.size(); i++) {
                total += Double.parseDouble(shipmentList.get(i).getShippingCost());
            }

            // "in"/"id" is the Indonesian locale, so the currency formatter renders the total in
            // that locale's currency style.
            Locale local = new Locale("in", "id");
            NumberFormat formatter = NumberFormat.getCurrencyInstance(local);
            String shippingCost = formatter.format(total);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setTitle("Konfirmasi");
            builder.setMessage("Kamu telah membuat " + shipmentList.size() + " pengiriman baru " +
                    "\n\n" +
                    "Total yang harus kamu bayar adalah " + shippingCost);
            // The lambda below can capture only an effectively final variable, and total is
            // reassigned in the loop, so its value is copied here.
            double finalTotal = total;
            builder.setPositiveButton("OK",
                    (dialog, which) -> {
                        // With COD enabled the user picks a payment method, otherwise goes straight to PIN entry
                        if (mPresenterAccount.getEnableCODPayment().equals("true")) {
                            Intent intent = new Intent(getContext(), PaymentMethodActivity.class);
                            intent.putExtra("tag", "shipment");
                            // "%.0f" drops the fraction with half-up rounding, so 27500.0 becomes
                            // "27500" and 12500.6 becomes "12501".
                            intent.putExtra("shipping_cost",
                                    String.format("%.0f",
                                            finalTotal));
                            intent.putExtra("wallet_phone", mPresenterAccount.getPhoneNumber());
                            intent.putExtra("shipment_list", shipmentList);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getContext(), PinActivity.class);
                            intent.putExtra("tag", "shipment");
                            intent.putExtra("shipping_cost",
                                    String.format("%.0f",
                                            finalTotal));
                            intent.putExtra("wallet_phone", mPresenterAccount.getPhoneNumber());
                            intent.putExtra("shipment_list", shipmentList);
                            startActivity(intent);
                        }
                    });
            builder.setNegativeButton("Batal",
                    (dialog, which) -> dialog.dismiss());
            builder.show();
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(getContext(),
                message,
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * A fresh list replaces any earlier one. The order button is passed in too, alongside the
     * list, progress and empty views.
     */
    private void getPendingShipment() {
        shipmentList = new ArrayList<>();
        mPresenter.readPending(mRecyclerView,
                mEmptyView,
                mProgressBar,
                mOrder,
                mPresenterAccount.getUserId(),
                shipmentList);
    }
}
