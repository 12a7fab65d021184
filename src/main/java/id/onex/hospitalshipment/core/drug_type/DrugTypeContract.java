/*
 * Declares the drug type screen's roles: a view that only receives text messages, and a presenter
 * that lists, creates, edits and deletes a hospital's drug types.
 */
package id.onex.hospitalshipment.core.drug_type;

import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.model.DrugType;

public interface DrugTypeContract {
    interface View {
        void message(String message);
    }

    interface Presenter {
        void read(RecyclerView recyclerView, TextView emptyResult, ProgressBar progressBar, String hospitalId);
        void create(String drugTypeName, String hospitalId);
        void update(DrugType drugType);
        void delete(DrugType drugType);
    }
}
