/*
 * Builds the home screen menu. After inflation it creates the wallet and account presenters, finds
 * the balance area and eleven clickable views, registers this fragment as the click listener for
 * all of them, and asks the wallet presenter to load the balance. onClick routes each view by
 * reference to one of three outcomes: opening an activity and finishing the host, opening a choice
 * dialog that starts further activities, or showing a placeholder dialog. The account presenter
 * supplies the user id, phone number and full name used along these paths.
 */
package id.onex.hospitalshipment.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;
import id.onex.hospitalshipment.core.wallet.WalletContract;
import id.onex.hospitalshipment.core.wallet.WalletPresenter;
import id.onex.hospitalshipment.ui.activity.drug.DrugActivity;
import id.onex.hospitalshipment.ui.activity.drug_type.DrugTypeActivity;
import id.onex.hospitalshipment.ui.activity.ppob.PlnActivity;
import id.onex.hospitalshipment.ui.activity.ppob.PulsaDataActivity;
import id.onex.hospitalshipment.ui.activity.shipment.FormShipmentActivity;
import id.onex.hospitalshipment.ui.activity.wallet.history.WalletHistoryActivity;
import id.onex.hospitalshipment.ui.activity.wallet.top_up.TopUpActivity;

/**
 * Implements both view contracts so it can be handed to both presenters, and OnClickListener so
 * that a single onClick serves every menu view.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,
        WalletContract.View,
        AccountContract.View {

    private ProgressBar mProgressBar;
    private LinearLayout mLayoutMenu;

    /**
     * Each card is matched by reference in onClick, so a new card also needs a findViewById in
     * initView and a listener in onClickListener, or it stays inert.
     */
    private CardView mHospital, mCheckCost, mOneXNearby, mTransaction,
            mPulsaData, mPln, mInternetTv, mSmartBox, mDrone, mOneBox;

    private TextView mBalance;
    private Button mButtonTopUp;

    private WalletPresenter mPresenter;
    private AccountPresenter mPresenterAccount;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);

        // initView must come before onClickListener because listeners are set on the looked-up
        // fields. getBalance runs last since it reads those views and both presenters.
        initPresenter();
        initView(view);
        onClickListener();
        getBalance();
    }

    private void initPresenter() {
        mPresenter = new WalletPresenter(getContext(),
                this);
        mPresenterAccount = new AccountPresenter(getContext(),
                this);
    }

    private void initView(View view) {
        mLayoutMenu = view.findViewById(R.id.layout_home_menu);
        mProgressBar = view.findViewById(R.id.progress_bar);
        mBalance = view.findViewById(R.id.tv_balance);
        mButtonTopUp = view.findViewById(R.id.btn_topup);
        mHospital = view.findViewById(R.id.cv_hospital);
        mCheckCost = view.findViewById(R.id.cv_check_cost);
        mOneXNearby = view.findViewById(R.id.cv_onex_nearby);
        mTransaction = view.findViewById(R.id.cv_transaction);
        mPulsaData = view.findViewById(R.id.cv_pulsa_data);
        mPln = view.findViewById(R.id.cv_pln);
        mInternetTv = view.findViewById(R.id.cv_internet_tv);
        mSmartBox = view.findViewById(R.id.cv_smart_box);
        mDrone = view.findViewById(R.id.cv_drone);
        mOneBox = view.findViewById(R.id.cv_one_box);
    }

    private void onClickListener() {
        mButtonTopUp.setOnClickListener(this);
        mHospital.setOnClickListener(this);
        mCheckCost.setOnClickListener(this);
        mOneXNearby.setOnClickListener(this);
        mTransaction.setOnClickListener(this);
        mPulsaData.setOnClickListener(this);
        mPln.setOnClickListener(this);
        mInternetTv.setOnClickListener(this);
        mSmartBox.setOnClickListener(this);
        mDrone.setOnClickListener(this);
        mOneBox.setOnClickListener(this);
    }

    /**
     * Shows a dialog titled with the given menu name and the fixed message "Segera Hadir". Its
     * only button dismisses it and nothing else is started.
     */
    private void comingSoonMenu(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        builder.setMessage("Segera Hadir");
        builder.setNegativeButton("YA",
                (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * The dialog lists three labels read from string resources, and the click handler maps a row
     * back to its target by comparing the row text with those same resources.
     */
    private void chooseDialogHospital() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1);

        arrayAdapter.add(getResources().getString(R.string.hospital_drug_type));
        arrayAdapter.add(getResources().getString(R.string.hospital_drug));
        arrayAdapter.add(getResources().getString(R.string.shipment_title));
        builder.setNegativeButton("Tutup",
                (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter,
                (dialog, position) -> {
                    String selectionMenu = arrayAdapter.getItem(position);

                    // Matching is by text, so if two of these resources held equal text the first
                    // branch would win. Any row that matches neither of the first two, which here
                    // is the shipment title row, opens the shipment form with the user id.
                    if (selectionMenu.equals(getResources().getString(R.string.hospital_drug_type))) {
                        Intent intent = new Intent(getContext(), DrugTypeActivity.class);
                        startActivity(intent);
                    } else if (selectionMenu.equals(getResources().getString(R.string.hospital_drug))) {
                        Intent intent = new Intent(getContext(), DrugActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getContext(), FormShipmentActivity.class);
                        intent.putExtra("user_id", mPresenterAccount.getUserId());
                        startActivity(intent);
                    }
                });
        builder.show();
    }

    /**
     * Views are compared by reference in a fixed order, and a view not listed falls through with
     * no effect. Check cost, nearby, internet TV, smart box, drone and one box all lead to the
     * placeholder dialog.
     */
    @Override
    public void onClick(View view) {
        if (view == mButtonTopUp) {
            makeIntent(TopUpActivity.class);
        } else if (view == mHospital) {
            chooseDialogHospital();
        } else if (view == mPulsaData) {
            chooseDialogPulsaData();
        } else if (view == mTransaction) {
            makeIntent(WalletHistoryActivity.class);
        } else if (view == mCheckCost) {
            comingSoonMenu(getResources().getString(R.string.home_check_cost));
        } else if (view == mOneXNearby) {
            comingSoonMenu(getResources().getString(R.string.home_onex_nearby));
        } else if (view == mPln) {
            makeIntent(PlnActivity.class);
        } else if (view == mInternetTv) {
            comingSoonMenu(getResources().getString(R.string.home_internet_tv));
        } else if (view == mSmartBox) {
            comingSoonMenu(getResources().getString(R.string.home_smart_box));
        } else if (view == mDrone) {
            comingSoonMenu(getResources().getString(R.string.shipment_drone));
        } else if (view == mOneBox) {
            comingSoonMenu(getResources().getString(R.string.home_one_box));
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(getContext(),
                message,
                Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Passes the menu layout and progress bar along with the balance TextView, plus the phone
     * number and full name from the account presenter.
     */
    private void getBalance() {
        mPresenter.getBalance(mLayoutMenu,
                mProgressBar,
                mPresenterAccount.getPhoneNumber(),
                mBalance,
                mPresenterAccount.getFullName());
    }

    /**
     * Finishes the host right after starting the target, so Back does not return here. The cast
     * assumes getContext() is an Activity. Top-up, wallet history and PLN go through here, while
     * the screens launched from dialogs leave the host running.
     */
    private void makeIntent(Class destinationClass) {
        Intent intent = new Intent(getContext(), destinationClass);
        startActivity(intent);
        ((Activity) getContext()).finish();
    }

    /**
     * Both rows are shown upper-cased, and the comparison upper-cases the resource as well so it
     * matches the row text. The pulsa row passes its own upper-cased label as "want_to_buy".
     */
    private void chooseDialogPulsaData() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1);

        arrayAdapter.add(getResources().getString(R.string.pulsa_pulsa).toUpperCase());
        arrayAdapter.add(getResources().getString(R.string.pulsa_data).toUpperCase());
        builder.setNegativeButton("Tutup",
                (dialog, which) -> dialog.dismiss());
        builder.setAdapter(arrayAdapter,
                (dialog, position) -> {
                    String selectionMenu = arrayAdapter.getItem(position);

                    // Data packages are passed on under the key "paketdata"
                    if (selectionMenu.equals(getResources().getString(R.string.pulsa_data).toUpperCase())) {
                        selectionMenu = "paketdata";
                    }

                    Intent intent = new Intent(getContext(), PulsaDataActivity.class);
                    intent.putExtra("want_to_buy", selectionMenu);
                    startActivity(intent);
                });
        builder.show();
    }
}
