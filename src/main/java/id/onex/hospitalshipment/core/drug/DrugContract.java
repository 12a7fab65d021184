/*
 * Declares the drug screens' two roles. The view only receives text messages. The presenter is
 * handed the widgets it fills, lists a hospital's drugs, creates, updates and deletes them, and
 * loads the drug type spinner.
 */
package id.onex.hospitalshipment.core.drug;

import android.graphics.Bitmap;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.model.Drug;

public interface DrugContract {
    interface View {
        void message(String message);
    }

    interface Presenter {
        void read(RecyclerView recyclerView, TextView emptyResult, ProgressBar progressBar, String hospitalId);
        void create(String drugName, String drugTypeName, Bitmap drugPhoto, String hospitalId);
        void update(String drugId, String drugName, String drugTypeName, Bitmap drugPhoto);
        void delete(Drug drug);
        void readDrugType(Spinner spinnerDrugType, boolean isUpdate, String drugTypeName, String hospitalId);
    }
}
