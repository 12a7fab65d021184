/*
 * Lists drug-usage entries, each showing a drug name and how to use it, in one of two modes fixed
 * at construction. With isDetail false, rows use the shipment item layout and a tap offers edit or
 * delete through a HowToUseDrugPresenter. With isDetail true, rows use the detail layout and taps
 * do nothing. The adapter is the presenter's HowToUseDrugContract.View, so presenter messages come
 * back through message() as short toasts.
 */
package id.onex.hospitalshipment.adapter;

import android.app.AlertDialog;
import android.content.Context;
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
import id.onex.hospitalshipment.core.how_to_use_drug.HowToUseDrugContract;
import id.onex.hospitalshipment.core.how_to_use_drug.HowToUseDrugPresenter;
import id.onex.hospitalshipment.model.HowToUseDrug;

import java.util.ArrayList;

public class HowToUseDrugAdapter extends RecyclerView.Adapter<HowToUseDrugAdapter.ViewHolder> implements HowToUseDrugContract.View {
    private final Context mContext;
    private final ArrayList<HowToUseDrug> howToUseDrugList;
    /**
     * Fixed for the adapter's lifetime, this flag chooses both the row layout and whether a tap
     * opens the menu.
     */
    private final boolean isDetail;

    private final HowToUseDrugPresenter mPresenter;

    public HowToUseDrugAdapter(Context context, ArrayList<HowToUseDrug> howToUseDrugList, boolean isDetail) {
        this.mContext = context;
        this.howToUseDrugList = howToUseDrugList;
        this.isDetail = isDetail;
        this.mPresenter = new HowToUseDrugPresenter(context, this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView howToUseDrug;
        private final TextView mDrugName;
        private final TextView mHowToUseDrug;

        public ViewHolder(View itemView) {
            super(itemView);

            // These ids are looked up whichever layout was inflated, so item_shipment_list and
            // item_drug_detail_list must both contain cv_shipment, tv_package_name and
            // tv_recipe_number. A missing id leaves the field null, and binding then fails.
            howToUseDrug = itemView.findViewById(R.id.cv_shipment);
            mDrugName = itemView.findViewById(R.id.tv_package_name);
            mHowToUseDrug = itemView.findViewById(R.id.tv_recipe_number);
        }
    }

    @NonNull
    @Override
    public HowToUseDrugAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // viewType is ignored, so every row in one adapter uses the same layout.
        if (!isDetail) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_shipment_list, parent, false);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_drug_detail_list, parent, false);
        }
        return new HowToUseDrugAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HowToUseDrugAdapter.ViewHolder holder, int position) {
        HowToUseDrug howToUseDrug = howToUseDrugList.get(position);
        holder.mDrugName.setText(howToUseDrug.getDrugName());
        holder.mHowToUseDrug.setText(howToUseDrug.getHowToUseDrug());

        // The listener is attached in both modes and rebound on each bind so it captures the
        // current entry. The isDetail check inside makes detail rows ignore the tap.
        holder.howToUseDrug.setOnClickListener(view -> {
            if (!isDetail) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);

                arrayAdapter.add("Ubah");
                arrayAdapter.add("Hapus");

                // Index 0 is "Ubah" and goes to update; any other choice, in practice "Hapus",
                // goes to delete. Both pass the tapped entry to the presenter.
                builder.setAdapter(arrayAdapter, (dlg, which) -> {
                    String choice = arrayAdapter.getItem(which);
                    if (choice.equals("Ubah")) {
                        mPresenter.update(howToUseDrug);
                    } else {
                        mPresenter.delete(howToUseDrug);
                    }
                });
                builder.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return howToUseDrugList.size();
    }

    @Override
    public void message(String message) {
        // This adapter shows presenter messages as short toasts, whereas the other list adapters
        // use long ones.
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
