/*
 * Lists shipments by package name and recipe number. A tap either opens a menu or goes straight to
 * DetailShipmentActivity, depending on the shipment's created value. makeIntentToDetail sends the
 * shipment, its four status strings and an is_view flag to the detail screen. "Ubah" opens
 * FormShipmentActivity with the same shipment, and "Hapus" goes to a ShipmentPresenter whose view
 * is this adapter, with its messages shown as long toasts.
 */
package id.onex.hospitalshipment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;
import id.onex.hospitalshipment.ui.activity.shipment.DetailShipmentActivity;
import id.onex.hospitalshipment.ui.activity.shipment.FormShipmentActivity;

import java.util.ArrayList;

public class ShipmentAdapter extends RecyclerView.Adapter<ShipmentAdapter.ViewHolder> implements ShipmentContract.View {
    private final Context mContext;
    private final ArrayList<Shipment> shipmentList;
    private final ShipmentPresenter mPresenter;

    public ShipmentAdapter(Context context, ArrayList<Shipment> shipmentList) {
        this.mContext = context;
        this.shipmentList = shipmentList;
        // One presenter serves all rows, with this adapter as its ShipmentContract.View.
        mPresenter = new ShipmentPresenter(context, this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView shipment;
        private final TextView packageName;
        private final TextView recipeNumber;

        public ViewHolder(View itemView) {
            super(itemView);

            shipment = itemView.findViewById(R.id.cv_shipment);
            packageName = itemView.findViewById(R.id.tv_package_name);
            recipeNumber = itemView.findViewById(R.id.tv_recipe_number);
        }
    }

    @NonNull
    @Override
    public ShipmentAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_shipment_list, parent, false);
        return new ShipmentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ShipmentAdapter.ViewHolder holder, int position) {
        Shipment shipment = shipmentList.get(position);
        holder.packageName.setText(shipment.getPackageName());
        holder.recipeNumber.setText(shipment.getRecipeNumber());

        holder.shipment.setOnClickListener(view -> {
            // The three-item menu appears only when getShipmentCreated() is the literal text
            // "null". Any other value opens the detail screen directly with is_view false.
            if (shipment.getShipmentCreated().equals("null")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);

                arrayAdapter.add("Lihat");
                arrayAdapter.add("Ubah");
                arrayAdapter.add("Hapus");

                // which indexes the menu: 0 is "Lihat", 1 is "Ubah" and 2 is "Hapus". Anything not
                // matched by the first two falls through to delete.
                builder.setAdapter(arrayAdapter, (dlg, which) -> {
                    String choice = arrayAdapter.getItem(which);
                    if (choice.equals("Lihat")) {
                        // From the menu, the detail screen opens with is_view true, while the
                        // direct path below passes false, so the flag tells the detail screen
                        // which path led there.
                        makeIntentToDetail(shipment, shipment.getShipmentCreated(), shipment.getShipmentDelivery(), shipment.getShipmentCompleted(), shipment.getShipmentCanceled(), true);
                    } else if (choice.equals("Ubah")) {
                        Intent intent = new Intent(mContext, FormShipmentActivity.class);
                        // The form gets the shipment under the same "data_shipment" key as the
                        // detail screen; Shipment has to be Serializable or Parcelable for this
                        // putExtra overload.
                        intent.putExtra("data_shipment", shipment);
                        mContext.startActivity(intent);
                    } else {
                        // The presenter receives the shipment, a false flag and the shipment's id
                        // separately. The row is not removed or notified here.
                        mPresenter.delete(shipment, false, shipment.getId());
                    }
                });
                builder.show();
            } else {
                // This direct path reuses the same helper, so the detail screen receives the same
                // extras as from the menu, differing only in is_view.
                makeIntentToDetail(shipment, shipment.getShipmentCreated(), shipment.getShipmentDelivery(), shipment.getShipmentCompleted(), shipment.getShipmentCanceled(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shipmentList.size();
    }

    @Override
    public void message(String message) {
        // Each presenter message appears as a long toast on the adapter's context.
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Each status string is put under its own key unchanged, so the detail screen receives the raw
     * text. For example, on the menu path is_created is "null" and is_view is true.
     */
    private void makeIntentToDetail(Shipment shipment, String isCreated, String isDelivery, String isCompleted, String isCanceled, boolean isView) {
        Intent intentToDetail = new Intent(mContext, DetailShipmentActivity.class);
        intentToDetail.putExtra("data_shipment", shipment);
        intentToDetail.putExtra("is_created", isCreated);
        intentToDetail.putExtra("is_delivery", isDelivery);
        intentToDetail.putExtra("is_completed", isCompleted);
        intentToDetail.putExtra("is_canceled", isCanceled);
        intentToDetail.putExtra("is_view", isView);
        mContext.startActivity(intentToDetail);
    }
}
