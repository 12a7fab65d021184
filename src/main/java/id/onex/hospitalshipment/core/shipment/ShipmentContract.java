/*
 * Defines the shipment screen's contract between a view, which only receives text messages, and a
 * presenter that the view drives. Every presenter method except customerRead returns nothing. Each
 * instead takes the Android widgets, user id or selection list it works on, so results reach the
 * screen through those arguments or through View.message. The five read methods match the five
 * status fields of Shipment, pending through canceled.
 */
package id.onex.hospitalshipment.core.shipment;

import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.model.Shipment;

import java.util.ArrayList;

public interface ShipmentContract {

    interface View {
        /**
         * Single callback through which the presenter reports a result or an error as text.
         */
        void message(String message);
    }

    interface Presenter {
        void update(Shipment shipment, boolean orderStatus);
        /**
         * Only the pending read also takes a button. All five reads share the list, the
         * empty-state text and the progress bar.
         */
        void readPending(RecyclerView recyclerView, TextView textEmptyDataView, ProgressBar progressBar,
                         Button packageButton, String userId, ArrayList<Shipment> selectedShipments);
        void readCreated(RecyclerView recyclerView, TextView textEmptyDataView, ProgressBar progressBar,
                         String userId, ArrayList<Shipment> selectedShipments);
        void readDelivery(RecyclerView recyclerView, TextView textEmptyDataView, ProgressBar progressBar,
                         String userId, ArrayList<Shipment> selectedShipments);
        void readCompleted(RecyclerView recyclerView, TextView textEmptyDataView, ProgressBar progressBar,
                         String userId, ArrayList<Shipment> selectedShipments);
        void readCanceled(RecyclerView recyclerView, TextView textEmptyDataView, ProgressBar progressBar,
                         String userId, ArrayList<Shipment> selectedShipments);
        void updateShippingCost(Shipment shipment, boolean isPriority, String shippingCost, String userId);
        void create(String customerId, String recipeNumber, String packageName, String customerName, String customerPhone,
                    String customerAddress, String receiverName, String courierId, String courierName,
                    String courierNumberPlate, String receiveTime, boolean isPriority, String customerBirthday);
        void delete(Shipment shipment, boolean orderStatus, String userId);
        void cancel(String shipmentId);
        /**
         * Takes the whole selection list at once, unlike update and delete, which act on one
         * shipment.
         */
        void order(ArrayList<Shipment> selectedShipments, String userId);
        void readLocation(Spinner provinceSpinner, Spinner citySpinner, Spinner districtSpinner,
                          Spinner villageSpinner, ProgressBar progressBarLoadingProvinceAndCity,
                          LinearLayout triggerBtn);
        /**
         * Only presenter method that returns data; both the filter field and the search key go in.
         */
        ArrayList<Shipment> customerRead(AutoCompleteTextView recipientNameFilter, String searchKey);
    }
}
