/*
 * Drives the account flows under Robolectric through AppTestCase helpers: logging in, a stored
 * session, registering into the wallet form, the main screen's pages and tabs, the profile with
 * log out, and the refusal of empty or wrong input. Screens are built with
 * Robolectric.buildActivity or reached through next(), and results that arrive later are checked
 * with await(), awaitToast() and dialog(). Registration uses per-run values so repeated runs don't
 * clash with accounts made before.
 */
package id.onex.hospitalshipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import id.onex.hospitalshipment.adapter.HistoryPagerAdapter;
import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.activity.account.LoginActivity;
import id.onex.hospitalshipment.ui.activity.account.RegisterActivity;
import id.onex.hospitalshipment.ui.activity.wallet.register.RegisterWalletActivity;
import id.onex.hospitalshipment.ui.fragment.HomeFragment;
import id.onex.hospitalshipment.ui.fragment.ProfileFragment;
import id.onex.hospitalshipment.ui.fragment.ShipmentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestCase {
    @Test
    public void logInLandsOnHomeWithTheBalance() {
        // The second argument is the starting balance; 50000 is expected back below as "50,000".
        Account account = newAccount(HOSPITAL, 50000);
        MainActivity main = login(account);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
        // Polled rather than asserted at once, since the balance appears only after the home page
        // has loaded it.
        await(() -> text(main, R.id.tv_balance).equals("50,000"));
    }

    @Test
    public void aStoredSessionLogsInAtOnce() {
        // The first login leaves a stored session behind.
        login(newAccount(HOSPITAL, 0));
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next(MainActivity.class);
        // The new login screen finished itself without any input, having gone on to MainActivity
        // from the session.
        assertTrue(again.isFinishing());
    }

    @Test
    public void registerAnAccountThenTheWalletForm() throws Exception {
        String unique = String.valueOf(System.nanoTime() % 1000000000L);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_register);
        RegisterActivity register = next(RegisterActivity.class);
        // A real hospital is chosen, not the spinner's placeholder.
        select(register.findViewById(R.id.sp_hospital), "RS Sehat Sentosa");
        type(register, R.id.et_fullname, "Rina " + unique);
        type(register, R.id.et_phone_number, "081" + unique);
        type(register, R.id.et_email, "rina" + unique + "@rs.example");
        type(register, R.id.et_password, PASSWORD);
        click(register, R.id.btn_register);

        RegisterWalletActivity wallet = next(RegisterWalletActivity.class);
        // The wallet form arrives prefilled with the phone just registered.
        assertEquals("081" + unique, text(wallet, R.id.et_phone_number));
        assertTrue(register.isFinishing());
        // The back end got the chosen hospital's id.
        String hospital = call("POST", onex("user/login"), json("email", "rina" + unique + "@rs.example", "password", PASSWORD))
                .getJSONObject("data").getString("hospital_name");
        // Logging in over the API with the new credentials proves the account exists with that
        // hospital.
        assertEquals("RS Sehat Sentosa", hospital);
    }

    @Test
    public void eachPageOfTheMainScreenOpens() {
        MainActivity main = login(newAccount(HOSPITAL, 0));
        BottomNavigationView navigation = main.findViewById(R.id.bottom_navigation);

        // setSelectedItemId fires the item listener just as a tap does.
        navigation.setSelectedItemId(R.id.nav_shipment);
        // Awaited because the fragment transaction commits later.
        await(() -> page(main) instanceof ShipmentFragment);

        navigation.setSelectedItemId(R.id.nav_history);
        await(() -> main.findViewById(R.id.ll_history).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.fl_container).getVisibility());
        assertTrue(((ViewPager) main.findViewById(R.id.view_pager)).getAdapter() instanceof HistoryPagerAdapter);
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        String[] titles = {"DIPESAN", "DALAM PENGIRIMAN", "SELESAI", "DIBATALKAN"};
        // Four tabs, titled in the adapter's page order.
        assertEquals(titles.length, tabs.getTabCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_process)).getText().toString());
        }
        // Tab 0 is selected on the first visit and got its colours from the setup loop, before the
        // listener existed.
        assertEquals(main.getColor(R.color.colorTabSelectedText), tabText(tabs, 0).getCurrentTextColor());
        assertEquals(main.getColor(R.color.colorTabUnselectedText), tabText(tabs, 1).getCurrentTextColor());

        navigation.setSelectedItemId(R.id.nav_profile);
        // Leaving history must make the container visible again as well as swap the page.
        await(() -> page(main) instanceof ProfileFragment && main.findViewById(R.id.fl_container).getVisibility() == View.VISIBLE);
        navigation.setSelectedItemId(R.id.nav_home);
        await(() -> page(main) instanceof HomeFragment);
    }

    @Test
    public void profileShowsTheUserAndLogOutClearsTheSession() {
        Account account = newAccount(HOSPITAL, 0);
        MainActivity main = login(account);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_profile);
        await(() -> page(main) instanceof ProfileFragment);
        assertEquals("S", text(main, R.id.tv_avatar));
        assertEquals(account.name, text(main, R.id.tv_name));
        assertEquals(account.email, text(main, R.id.tv_email));
        assertEquals(account.phone, text(main, R.id.tv_phone_number));
        // The hospital of an account made with HOSPITAL is shown by name.
        assertEquals("RS Medika Jaya", text(main, R.id.tv_hospital_name));

        // Log out must return to the login screen and close the main one.
        click(main, R.id.btn_logout);
        next(LoginActivity.class);
        assertTrue(main.isFinishing());
        LoginActivity fresh = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Runs any pending main-thread work, so an automatic login would have started an activity
        // by now.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fresh.isFinishing());
        // Nothing was started, so no session survived the log out.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void logInRefusesAnEmptyFieldAndAWrongPassword() {
        Account account = newAccount(HOSPITAL, 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_email, account.email);
        click(login, R.id.btn_login);
        // With the password still empty, the form is refused.
        awaitToast("Form tidak boleh kosong");

        type(login, R.id.et_password, "Salah123!");
        click(login, R.id.btn_login);
        // A wrong password gets a different message, and the screen neither closes nor starts
        // another.
        awaitToast("Email atau kata sandi salah");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerRefusesAnEmptyFieldAndNoHospital() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits for the presenter to fill the spinner, so its placeholder is the selected item.
        await(() -> ((Spinner) register.findViewById(R.id.sp_hospital)).getAdapter());
        type(register, R.id.et_fullname, "Rina");
        type(register, R.id.et_phone_number, "0812345");
        type(register, R.id.et_email, "rina.kosong@rs.example");
        // The password is still empty here.
        click(register, R.id.btn_register);
        awaitToast("Form tidak boleh kosong");

        // The placeholder "Pilih Rumah Sakit" stays selected.
        type(register, R.id.et_password, PASSWORD);
        click(register, R.id.btn_register);
        // With every field filled, the missing hospital is reported in a dialog rather than a
        // toast.
        AlertDialog alert = dialog("silahkan memilih rumah sakit");
        assertTrue(alert.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /**
     * The fragment currently shown in fl_container, or null if there is none.
     */
    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /**
     * The title TextView inside a tab's custom view, whose text colour shows the tab's style.
     */
    private static TextView tabText(TabLayout tabs, int position) {
        return tabs.getTabAt(position).getCustomView().findViewById(R.id.tv_process);
    }
}
