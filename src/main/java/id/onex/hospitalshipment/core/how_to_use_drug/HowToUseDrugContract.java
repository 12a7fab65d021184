/*
 * Defines the contract between the view that lists usage instructions for a shipment's drugs and
 * the presenter that loads, adds, edits and deletes them.
 */
package id.onex.hospitalshipment.core.how_to_use_drug;

import android.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.model.HowToUseDrug;

public interface HowToUseDrugContract {
    interface View {
        void message(String message);
    }

    interface Presenter {
        /**
         * The presenter receives the widgets it updates; isDetail picks a read-only list.
         */
        void read(RecyclerView recyclerView, TextView textView, ProgressBar progressBar, Button save, String idShipment, boolean isDetail);

        void create(String drugName, String howToUseDrug, String shipmentId, AlertDialog dialog);

        void update(HowToUseDrug data);

        void delete(HowToUseDrug data);

        /**
         * Fills the drug-name suggestions for one hospital.
         */
        void readDrug(AutoCompleteTextView autoCompleteDrugName, String nameOfDrug, boolean isUpdate, String hospitalId);
    }
}
