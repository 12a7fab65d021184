/*
 * Declares both sides of the account screens. The view only receives text messages. The presenter
 * validates input, logs in, registers, reads the stored session and logs out, filling the spinner
 * and text views it is handed.
 */
package id.onex.hospitalshipment.core.account;

import android.widget.Spinner;
import android.widget.TextView;

public interface AccountContract {
    interface View {
        void message(String message);
    }

    interface Presenter {
        void register(String fullName, String phone, String email, String password, String hospitalName);

        void login(String email, String password);

        void autoLogin();

        void getHospital(Spinner spinnerHospitalName);

        void getProfile(TextView avatar, TextView name, TextView email, TextView phoneNumber, TextView hospitalName, TextView hospitalAddress);

        void logout();

        /**
         * Each getter returns a value saved by the last successful login.
         */
        String getUserId();

        String getPhoneNumber();

        String getHospitalId();

        String getHospitalCode();

        String getHospitalCity();

        String getFullName();

        String getEnableCODPayment();
    }
}
