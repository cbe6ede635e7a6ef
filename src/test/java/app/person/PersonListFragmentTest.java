/*
 * Checks the persons list in two places: MainActivity's persons tab, which asks for today's
 * birthdays, and PersonsListActivity, which searches by name. rows waits for the expected count
 * and lays the list out at a fixed size so view holders exist, and text reads one field of a row.
 * The tests compare what is shown with the parameters StandInServer recorded for getpersons.
 */
package app.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welmenex.irib.MainActivity;
import com.welmenex.irib.market.person.PersonsListActivity;
import com.welmenex.tdh.visor.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.ui.listener.VisorUtils;
import standin.StandInServer;
import testsupport.Phone;

/** The persons list in the main screen's persons tab and in the persons search screen. */
@RunWith(RobolectricTestRunner.class)
public class PersonListFragmentTest {

    @Before
    public void setUp() {
        Phone.boot();
    }

    @After
    public void tearDown() {
        Phone.shutdown();
    }

    /** Waits for the list's rows and lays them out. */
    private static RecyclerView rows(PersonListFragment list, int count) {
        assertTrue(Phone.waitFor(() -> list.recycler.getAdapter() != null && list.recycler.getAdapter().getItemCount() == count));
        // Measuring and laying out at 480 by 2000 pixels creates the view holders that
        // findViewHolderForAdapterPosition needs; without a layout it returns null.
        list.recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.recycler.layout(0, 0, 480, 2000);
        return list.recycler;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void personsTabShowsTodaysBirthdaysAndATapOpensThePerson() {
        MainActivity main = Phone.launch(MainActivity.class);
        // Settling first lets the launch's loads finish, so slides filled after the clear come
        // from the persons tab.
        Phone.settle();
        main.slides.clear();
        main.findViewById(R.id.tab_persons).performClick();
        assertTrue(Phone.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PersonListFragment));
        PersonListFragment fragment = (PersonListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = rows(fragment, 1);

        Map<String, String> request = StandInServer.requests("getpersons").get(0).params;
        assertEquals("true", request.get("today"));
        // The first page asks for 24 persons; one returned is fewer, so no second page is
        // requested.
        assertEquals("24", request.get("perpage"));
        assertEquals("1", request.get("page"));
        assertEquals("Reza Ahmadi", text(list, 0, R.id.person_name_fa));
        // A birthday row shows this text in the likes field instead of a count.
        assertEquals("Born on this day", text(list, 0, R.id.person_likes));
        assertFalse(main.slides.isEmpty());
        assertEquals(1, StandInServer.requests("getpersons").size()); // a short page ends the paging

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent person = Phone.nextStarted(main);
        assertEquals("com.welmenex.irib.market.person.PersonActivity", person.getComponent().getClassName());
        assertEquals(202, person.getIntExtra("personID", 0));
        assertEquals("Reza Ahmadi", person.getStringExtra("personName"));
    }

    @Test
    public void searchListsTheMatchingPersons() {
        PersonsListActivity activity = Phone.launch(PersonsListActivity.class);
        Phone.settle();
        // Submitting the query makes a second getpersons request, which is why get(1) holds the
        // search term; the first came from opening the screen.
        activity.searchView.setQuery("nima", true);
        Phone.idle();
        PersonListFragment fragment = (PersonListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.persons_list);
        RecyclerView list = rows(fragment, 1);
        assertEquals("nima", StandInServer.requests("getpersons").get(1).params.get("search"));
        assertEquals("Nima Farahani", text(list, 0, R.id.person_name_fa));
        // A search row shows the like count, with its digits localized by
        // VisorUtils.localizeDigits.
        assertEquals(VisorUtils.localizeDigits(activity, "4,100"), text(list, 0, R.id.person_likes));
    }
}
