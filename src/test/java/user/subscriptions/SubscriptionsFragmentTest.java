/*
 * Robolectric test that signs in, hosts SubscriptionsFragment alone in a plain FragmentActivity
 * and waits for its single subscription row. It then checks the row's text, the visible
 * subscription layout and the ProviderActivity intent that a tap on the row starts.
 */
package user.subscriptions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Phone;

/** The signed-in user's subscriptions, shown in a host activity as the profile's tab shows them. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsFragmentTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    @Test
    public void listsTheSubscriptionsAndARowOpensItsProvider() {
        // Signing in comes first, before the fragment exists and starts loading.
        Phone.signIn();
        FragmentActivity host = Phone.launch(FragmentActivity.class);
        SubscriptionsFragment subs = new SubscriptionsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, subs).commitNow();
        // The wait needs exactly one row, so a list with none or with several fails here.
        assertTrue(Phone.waitFor(() -> subs.recyclerView.getAdapter() != null && subs.recyclerView.getAdapter().getItemCount() == 1));
        // The list is measured and laid out by hand at 480 by 1000 so that position 0 has a
        // holder; findViewHolderForAdapterPosition returns null otherwise.
        subs.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        subs.recyclerView.layout(0, 0, 480, 1000);
        View row = subs.recyclerView.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Studio One, 30 days", ((TextView) row.findViewById(R.id.provider_name)).getText().toString());
        assertEquals(View.VISIBLE, subs.requireView().findViewById(R.id.user_full_sub_layout).getVisibility());

        row.performClick();
        Intent provider = Phone.nextStarted(host);
        assertEquals("com.welmenex.irib.market.provider.ProviderActivity", provider.getComponent().getClassName());
        assertEquals(1, provider.getIntExtra("providerID", 0));
        assertEquals("SubsList", provider.getStringExtra("providerRef"));
    }
}
