/*
 * Shows the signed-in account's profile. onViewCreated creates the account presenter with this
 * fragment as its view, finds six text views and the logout button, attaches the click listener
 * and asks the presenter to fill the text views. Logout and any messages go through the presenter,
 * which reports back through message as a long Toast.
 */
package id.onex.hospitalshipment.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import id.onex.hospitalshipment.R;
import id.onex.hospitalshipment.core.account.AccountContract;
import id.onex.hospitalshipment.core.account.AccountPresenter;

public class ProfileFragment extends Fragment implements View.OnClickListener,
        AccountContract.View {

    private TextView mAvatar, mName, mEmail, mPhoneNumber,
            mHospitalName, mHospitalAddress;

    private Button mLogout;

    private AccountPresenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile,
                container,
                false);
    }

    @Override
    public void onViewCreated(@NonNull View view,
                              @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,
                savedInstanceState);

        // The presenter must exist and the views must be found before getProfile, which hands
        // those fields straight to the presenter.
        initPresenter();
        initView(view);
        onClickListener();
        getProfile();
    }

    private void initPresenter() {
        mPresenter = new AccountPresenter(getContext(),
                this);
    }

    private void initView(View view) {
        mAvatar = view.findViewById(R.id.tv_avatar);
        mName = view.findViewById(R.id.tv_name);
        mEmail = view.findViewById(R.id.tv_email);
        mPhoneNumber = view.findViewById(R.id.tv_phone_number);
        mHospitalName = view.findViewById(R.id.tv_hospital_name);
        mHospitalAddress = view.findViewById(R.id.tv_hospital_address);
        mLogout = view.findViewById(R.id.btn_logout);
    }

    private void onClickListener() {
        mLogout.setOnClickListener(this);
    }

    /**
     * The six views are passed by position, so swapping two arguments here would put a value in
     * the wrong field.
     */
    private void getProfile() {
        mPresenter.getProfile(mAvatar, mName,
                mEmail, mPhoneNumber,
                mHospitalName, mHospitalAddress);
    }

    /**
     * Only the logout button is registered with this listener, so this check is the single path to
     * logout in this fragment.
     */
    @Override
    public void onClick(View view) {
        if (view == mLogout) {
            mPresenter.logout();
        }
    }

    @Override
    public void message(String message) {
        Toast.makeText(getContext(),
                message,
                Toast.LENGTH_LONG)
                .show();
    }
}
