/*
 * Shows one status-filtered list of the user's shipments. After the layout is inflated,
 * onViewCreated builds both presenters, finds the list, empty-text and progress views, and hands
 * them with the user id to the shipment reader that matches the "status" argument.
 * setupShipmentList reads those views and both presenters, so it has to run after initPresenter
 * and initView. Notices from either presenter come back through message as a long Toast.
 */
package id.onex.hospitalshipment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.shipment.ShipmentContract;
import id.onex.hospitalshipment.core.shipment.ShipmentPresenter;
import id.onex.hospitalshipment.model.Shipment;

import java.util.ArrayList;

/**
 * Implements both view contracts so the same fragment instance can be passed as the view to the
 * shipment presenter and to the account presenter.
 */
public class DataHistoryShipmentFragment extends Fragment implements ShipmentContract.View,
        AccountContract.View {

    private RecyclerView mRecyclerView;
    private TextView mEmptyView;
    private ProgressBar mProgressBar;

    private ShipmentPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data_history_shipment,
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
        setupShipmentList();
    }

    /**
     * Both presenters get this fragment as their view; here the account presenter is used only to
     * supply the user id.
     */
    private void initPresenter() {
        mPresenter = new ShipmentPresenter(getContext(),
                this);
        mPresenterAccount = new AccountPresenter(getContext(),
                this);
    }

    private void initView(View view) {
        mRecyclerView = view.findViewById(R.id.rv_shipment);
        mEmptyView = view.findViewById(R.id.tv_empty);
        mProgressBar = view.findViewById(R.id.progress_bar);
    }

    @Override
    public void message(String message) {
        Toast.makeText(getContext(),
                message,
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * The list starts empty, and its instance goes to the presenter, so each call to this method
     * begins from a fresh list. Without arguments no read is started and the views keep their
     * inflated state.
     */
    private void setupShipmentList() {
        ArrayList<Shipment> shipmentList = new ArrayList<>();

        if (getArguments() != null) {
            String status = getArguments().getString("status");

            // "DIPESAN", "DALAM PENGIRIMAN" and "SELESAI" each pick their own reader; any other
            // status value falls to readCanceled.
            switch (status) {
                case "DIPESAN":
                    mPresenter.readCreated(mRecyclerView,
                            mEmptyView,
                            mProgressBar,
                            mPresenterAccount.getUserId(),
                            shipmentList);
                    break;

                case "DALAM PENGIRIMAN":
                    mPresenter.readDelivery(mRecyclerView,
                            mEmptyView,
                            mProgressBar,
                            mPresenterAccount.getUserId(),
                            shipmentList);
                    break;

                case "SELESAI":
                    mPresenter.readCompleted(mRecyclerView,
                            mEmptyView,
                            mProgressBar,
                            mPresenterAccount.getUserId(),
                            shipmentList);
                    break;

                default:
                    mPresenter.readCanceled(mRecyclerView,
                            mEmptyView,
                            mProgressBar,
                            mPresenterAccount.getUserId(),
                            shipmentList);
                    break;
            }
        }
    }
}
