package id.onex.hospitalshipment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import id.onex.hospitalshipment.ui.activity.MainActivity;
import id.onex.hospitalshipment.ui.fragment.HomeFragment;

import org.junit.Test;

public class AccountTest extends AppTestCase {
    @Test
    public void logInLandsOnHomeWithTheBalance() {
        Account account = newAccount(HOSPITAL, 50000);
        MainActivity main = login(account);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof HomeFragment);
        await(() -> text(main, R.id.tv_balance).equals("50,000"));
    }
}
