/*
 * Lists drug types by name and, when a card is tapped, offers a two-item menu that passes the
 * tapped DrugType to a DrugTypePresenter for update or delete. The adapter is that presenter's
 * DrugTypeContract.View. A single presenter built in the constructor serves all rows and reports
 * back through message(), which shows a long toast.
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
import id.onex.hospitalshipment.core.drug_type.DrugTypeContract;
import id.onex.hospitalshipment.core.drug_type.DrugTypePresenter;
import id.onex.hospitalshipment.model.DrugType;

import java.util.ArrayList;

public class DrugTypeAdapter extends RecyclerView.Adapter<DrugTypeAdapter.ViewHolder> implements DrugTypeContract.View {
    private final Context mContext;
    private final ArrayList<DrugType> drugTypeList;

    private final DrugTypePresenter mPresenter;

    public DrugTypeAdapter(Context context, ArrayList<DrugType> drugTypeList) {
        this.mContext = context;
        this.drugTypeList = drugTypeList;
        // Passing this adapter as the view is what routes the presenter's callbacks to message()
        // below.
        this.mPresenter = new DrugTypePresenter(context, this);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView drugType;
        private final TextView drugTypeName;

        public ViewHolder(View itemView) {
            super(itemView);

            drugType = itemView.findViewById(R.id.cv_drug_type);
            drugTypeName = itemView.findViewById(R.id.tv_drug_type_name);
        }
    }

    @NonNull
    @Override
    public DrugTypeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_drug_type_list, parent, false);
        return new DrugTypeAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DrugTypeAdapter.ViewHolder holder, int position) {
        DrugType drugType = drugTypeList.get(position);
        holder.drugTypeName.setText(drugType.getName());

        // The click listener is rebound on each bind, so a recycled card always captures the
        // DrugType currently at its position.
        holder.drugType.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1);

            arrayAdapter.add("Ubah");
            arrayAdapter.add("Hapus");

            // Index 0 is "Ubah" and 1 is "Hapus". Here "Ubah" opens no screen; the tapped item
            // goes straight to the presenter's update, and any other choice goes to delete.
            builder.setAdapter(arrayAdapter, (dlg, which) -> {
                String choice = arrayAdapter.getItem(which);
                if (choice.equals("Ubah")) {
                    mPresenter.update(drugType);
                } else {
                    mPresenter.delete(drugType);
                }
            });
            builder.show();
        });
    }

    @Override
    public int getItemCount() {
        return drugTypeList.size();
    }

    @Override
    public void message(String message) {
        // Every presenter message appears as a long toast on the adapter's context.
        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
    }
}
