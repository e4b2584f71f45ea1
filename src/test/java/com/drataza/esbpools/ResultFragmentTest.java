/*
 * Tests three screens of a signed-in MainActivity, each opened from the navigation drawer. The
 * results screen is tested for its empty-day message, its date picker bounds and a past day's
 * twelve results. The transaction summary lists a ticket bought through the server fixture, and
 * reprinting it opens a ticket view. Another test holds the summary's query until its view is
 * detached, then checks that the reattached view queries and lists again.
 */
package com.drataza.esbpools;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultFragmentTest extends AppTest {
    private MainActivity main;

    @Before
    public void home() {
        main = signedIn();
    }

    /**
     * Runs the drawer item as a menu action, then idles the main looper so the fragment
     * transaction and anything it posts complete.
     */
    private void open(int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The adapter is only set once the background query answers, so this polls until the list has
     * one.
     */
    private ListView listAfterOk() throws Exception {
        main.findViewById(R.id.btn_ok).performClick();
        final ListView list = main.findViewById(android.R.id.list);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    private static String cell(View row, int view) {
        return ((TextView) row.findViewById(view)).getText().toString();
    }

    /**
     * Depth-first search of the dialog's view tree for the first DatePicker; the loop's instanceof
     * test ends at once for a leaf view.
     */
    private static DatePicker picker(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker found = picker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheResultsOfThePickedDay() throws Exception {
        open(R.id.nav_results);
        assertEquals(main.getString(R.string.results), ((TextView) main.findViewById(R.id.toolbar_title_default)).getText().toString());
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertEquals("No results for " + today, dialogAfter(click(main, R.id.btn_ok)));
        // Five days back, where the server data is expected to hold the results that today lacks.
        Calendar lastDraw = Calendar.getInstance();
        lastDraw.add(Calendar.DATE, -5);
        main.findViewById(R.id.dept_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePicker picker = picker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Calendar floor = Calendar.getInstance();
        floor.setTimeInMillis(picker.getMinDate());
        // The floor is checked by year only, two years before the current one, and the ceiling
        // must not pass the present moment.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 2, floor.get(Calendar.YEAR));
        assertTrue(picker.getMaxDate() <= System.currentTimeMillis());
        picker.updateDate(lastDraw.get(Calendar.YEAR), lastDraw.get(Calendar.MONTH), lastDraw.get(Calendar.DAY_OF_MONTH));
        pressOk();
        // The date button shows only the day of the month, for example "7" for the 7th.
        assertEquals(String.valueOf(lastDraw.get(Calendar.DAY_OF_MONTH)), ((TextView) main.findViewById(R.id.myImageViewText)).getText().toString());

        ListView list = listAfterOk();
        assertEquals(12, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Adama v Asosa", cell(first, R.id.txt1));
        assertEquals("Final", cell(first, R.id.txt3));
        // The week label is txtweek_no followed by WEEK_OF_YEAR of the picked day, not of today.
        assertEquals(main.getString(R.string.txtweek_no) + lastDraw.get(Calendar.WEEK_OF_YEAR), cell(main.getWindow().getDecorView(), R.id.txt_weekno));

    }

    /**
     * Sends a 1002 purchase straight to the server fixture for coupon "25" at its next draw, and
     * returns the raw reply for the asserts.
     */
    private String buy() {
        String draw = ware.getNextAvailable("25").getKULUKAL_THETHI();
        return server.answer("1002 " + id + "~9~25~" + draw + "~A,01;02;03;04,1,P3,0,10,40,$~" + id
                + "tx~68400~1~40~1~u~Pools~gaming~gi~0");
    }

    @Test
    public void listsTheDaysTicketsAndReprintsOne() throws Exception {
        String bought = buy();
        open(R.id.nav_txnsummary);
        final ListView list = listAfterOk();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The summary row shows field 2 of the purchase reply, counting from 0, split on "~".
        assertEquals(bought.split("~")[2], cell(row, R.id.txt1));
        assertEquals("40 ETB", cell(row, R.id.txt2));

        // A row click starts an intent with flag 0, and a TicketViewActivity built from it shows
        // exactly one ticket, whose top line begins "TSN:20".
        list.performItemClick(row, 0, 0);
        Intent slip = startedBy(main);
        assertEquals(0, slip.getIntExtra("flag", -1));
        TicketViewActivity ticket = Robolectric.buildActivity(TicketViewActivity.class, slip).setup().get();
        assertTrue(cell(ticket.findViewById(R.id.lay_ticket), R.id.my_ticket_top).startsWith("TSN:20"));
        assertEquals(1, ((ViewGroup) ticket.findViewById(R.id.lay_ticket)).getChildCount());
    }

    @Test
    public void aQueryOutlivesItsViewAndTheViewMadeAgainListsAnew() throws Exception {
        buy();
        open(R.id.nav_txnsummary);
        Fragment summary = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        List<Runnable> held = holdRequests();
        main.findViewById(R.id.btn_ok).performClick();
        // The fragment's view is torn down before the held query is run, so its result arrives
        // with no view.
        main.getSupportFragmentManager().beginTransaction().detach(summary).commitNow();
        held.get(0).run();
        // Passing null drops the executor override, so the query made after reattaching runs
        // instead of being held.
        ShadowPausedAsyncTask.overrideExecutor(null);

        main.getSupportFragmentManager().beginTransaction().attach(summary).commitNow();
        assertEquals(1, listAfterOk().getAdapter().getCount());
    }
}
