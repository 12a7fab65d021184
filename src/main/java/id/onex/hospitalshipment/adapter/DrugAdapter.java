/*
 * Shows drugs as cards with a remote photo, name and type, and offers edit or delete when a card
 * is tapped. The adapter is also the DrugContract.View of its own DrugPresenter, which is built in
 * the constructor with the same context. Presenter messages come back through message(). The drug
 * list is kept by reference, not copied, so the rows reflect whatever the caller later puts in it
 * once the caller notifies the adapter.
 */
package id.onex.hospitalshipment.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.drug.DrugContract;
import id.onex.hospitalshipment.core.drug.DrugPresenter;
import id.onex.hospitalshipment.model.Drug;
import id.onex.hospitalshipment.ui.activity.drug.FormDrugActivity;
import id.onex.hospitalshipment.util.api.APIOneX;

import java.util.ArrayList;

public class DrugAdapter extends RecyclerView.Adapter<DrugAdapter.ViewHolder> implements DrugContract.View {
    private final Context mContext;
    private final ArrayList<Drug> drugList;
    private final DrugPresenter mPresenter;

    public DrugAdapter(Context context, ArrayList<Drug> drugList) {
        this.mContext = context;
        this.drugList = drugList;
        // One presenter serves every row, and passing this adapter as its view is why the class
        // implements DrugContract.View.
        this.mPresenter = new DrugPresenter(context, this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView mDrug;
        private final ImageView mDrugPhoto;
        private final TextView mDrugName;
        private final TextView mDrugType;

        public ViewHolder(View itemView) {
            super(itemView);

            mDrug = itemView.findViewById(R.id.cv_drug);
            mDrugPhoto = itemView.findViewById(R.id.img_drug);
            mDrugName = itemView.findViewById(R.id.tv_drug_name);
            mDrugType = itemView.findViewById(R.id.tv_drug_type_name);
        }
    }

    @NonNull
    @Override
    public DrugAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drug_list, parent, false);
        return new DrugAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrugAdapter.ViewHolder holder, int position) {
        Drug drug = drugList.get(position);
        // The photo value is treated as a file name under the drug upload path. Glide loads it
        // asynchronously into the reused image view.
        Glide.with(mContext).load(APIOneX.BASE_URL_LOAD_IMAGE + "drug/" + drug.getDrugPhoto()).into(holder.mDrugPhoto);
        holder.mDrugName.setText(drug.getDrugName());
        holder.mDrugType.setText(drug.getDrugType());

        // The listener is set again on every bind, so a recycled card acts on the drug captured
        // for the current position, not on the one it showed before.
        holder.mDrug.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);

            arrayAdapter.add("Ubah");
            arrayAdapter.add("Hapus");

            // which is the index into arrayAdapter: 0 gives "Ubah" and 1 gives "Hapus". Any choice
            // other than "Ubah" falls through to delete.
            builder.setAdapter(arrayAdapter, (dlg, which) -> {
                String choice = arrayAdapter.getItem(which);
                if (choice.equals("Ubah")) {
                    Intent intentToDetail = new Intent(mContext, FormDrugActivity.class);
                    // The whole Drug travels as the "drug" extra, so Drug has to be Serializable
                    // or Parcelable for this putExtra overload to apply.
                    intentToDetail.putExtra("drug", drug);
                    // The host is finished right after the form starts, so mContext must be an
                    // Activity; the cast fails for any other Context.
                    mContext.startActivity(intentToDetail);

                    ((Activity)mContext).finish();
                } else {
                    // Deletion is handed to the presenter with the whole Drug; this adapter does
                    // not remove the row or notify any change itself.
                    mPresenter.delete(drug);
                }
            });
            builder.show();
        });
    }

    @Override
    public int getItemCount() {
        return drugList.size();
    }

    @Override
    public void message(String message) {
        // Presenter callback; each message is shown as a long toast on the adapter's context.
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
