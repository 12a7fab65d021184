/*
 * Shows a read-only list of wallet transactions, each with a formatted point amount, category,
 * date and status, and opens a summary dialog when a row is tapped. There is no presenter;
 * everything comes from the WalletHistory objects in the list the caller passes in. The dialog
 * reuses the same formatted amount string the row shows.
 */
package id.onex.hospitalshipment.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.model.wallet.WalletHistory;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;

public class WalletHistoryAdapter extends RecyclerView.Adapter<WalletHistoryAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<WalletHistory> historyList;

    public WalletHistoryAdapter(Context context, ArrayList<WalletHistory> historyList) {
        this.mContext = context;
        this.historyList = historyList;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mNominal;
        private final TextView mCategory;
        private final TextView mDate;
        private final TextView mStatus;

        public ViewHolder(View itemView) {
            super(itemView);

            mNominal = itemView.findViewById(R.id.tv_transaction_nominal);
            mCategory = itemView.findViewById(R.id.tv_transaction_category);
            mDate = itemView.findViewById(R.id.tv_transaction_date);
            mStatus = itemView.findViewById(R.id.tv_transaction_status);
        }
    }

    @NonNull
    @Override
    public WalletHistoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_history_wallet_list, parent, false);
        return new WalletHistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WalletHistory walletHistory = historyList.get(position);
        // A new formatter is made on every bind. "#,###" groups digits in threes and shows no
        // decimals, using the default locale's grouping separator.
        NumberFormat formatter = new DecimalFormat("#,###");
        // The nominal is turned into text and parsed as a double, so it must read as a number.
        // Fractions are rounded with DecimalFormat's default HALF_EVEN mode. In an English locale,
        // 1500000 gives "1,500,000 poin" and 1234.5 gives "1,234 poin".
        String nominal = formatter.format(Double.parseDouble(String.valueOf(walletHistory.getNominal()))) + " poin";
        holder.mNominal.setText(nominal);
        holder.mCategory.setText(walletHistory.getCategory());
        holder.mDate.setText(walletHistory.getDate());
        holder.mStatus.setText(walletHistory.getStatus());

        // The listener sits on the whole row and is rebound on each bind, so it captures this
        // row's walletHistory and nominal.
        holder.itemView.setOnClickListener(view -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(walletHistory.getCategory().toUpperCase());
            // A product takes precedence over a bank. A row with neither is described as a
            // shipment creation ("Buat Pengiriman"). All three messages end with the amount, the
            // date and the status.
            if (walletHistory.getProduct() != null) {
                builder.setMessage(walletHistory.getProduct().getType().toUpperCase() + " " + walletHistory.getProduct().getName() + "\n" +nominal + "\n" + walletHistory.getDate() + "\nStatus " +walletHistory.getStatus());
            } else if (walletHistory.getBank() != null) {
                builder.setMessage("Isi ulang poin melalui " + walletHistory.getBank().getBankName() + " \n" +nominal + "\n" + walletHistory.getDate() + "\nStatus " +walletHistory.getStatus());
            } else {
                builder.setMessage("Buat Pengiriman " + "\n" +nominal + "\n" + walletHistory.getDate() + "\nStatus " +walletHistory.getStatus());
            }
            // The button only dismisses the dialog; nothing else changes.
            builder.setPositiveButton("Close".toUpperCase(), (dlg, which) -> dlg.dismiss());
            builder.show();
        });
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }
}
