package com.dorvario.espotoquiz.websockets;

import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static com.dorvario.espotoquiz.websockets.WebSocketsTest.callOverHttp;
import static com.dorvario.espotoquiz.websockets.WebSocketsTest.logInOverHttp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;
import com.github.mikephil.charting.charts.Chart;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The team's standing: the drawer header, the leaderboard and the statistics. The header's test
 * runs first, as the first start in the process, before the socket master exists.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StandingsTest {

    private SocketSession session;

    @After
    public void close() throws Exception {
        session.close();
    }

    @Test
    public void aTheDrawerHeaderShowsTeamPlaceAndPointsAfterTheStart() throws Exception {
        // No other device plays before the start, so the red team starts with 0 points.
        session = SocketSession.openMainScreen(() -> { });
        MainActivity main = (MainActivity) session.screen;
        // The header fills in asynchronously, so the wait is on the points. The name and rank
        // checks below expect to be set by then.
        waitFor(() -> text(main, R.id.drawer_header_points).equals("0 points"));
        assertEquals("Red Foxes", text(main, R.id.drawer_header_team_name));
        assertEquals("1. place", text(main, R.id.drawer_header_rank));
    }

    @Test
    public void bTheLeaderboardListsTheTeamsAndOpensTheirStatistics() throws Exception {
        // Each team has solved a quest on another device: red 10 points, blue 15.
        session = SocketSession.openMainScreen(() -> {
            solve("red@team.example", "waypointID=101&lsgwortCount=1&lsgwort=1887");
            solve("blue@team.example", "waypointID=102&lsgwortCount=2&lsgwort=Seagull&lsgwort_2=Cormorant");
        });
        MainActivity main = (MainActivity) session.screen;
        // The user moves on from the leaderboard to the own statistics before its list arrives.
        main.findViewById(R.id.menu_title_leaderboard).performClick();
        // Each click's fragment switch is carried out at once, so the leaderboard's request is
        // still open when the statistics page replaces it.
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.menu_title_my_statistic).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.findViewById(R.id.menu_title_leaderboard).performClick();
        ListView list = waitForList(main, R.id.highscore_listview);
        String rows = visibleText(list);
        // (?s) lets .* cross line breaks. The optional dot and free whitespace accept the rank as
        // "1" or "1.".
        assertTrue(rows, rows.matches("(?s)1\\.?\\s+Blue Whales\\s+15.*2\\.?\\s+Red Foxes\\s+10.*"));

        // Blue's row: red against blue and the average of all teams' points (25 over 3 teams).
        list.performItemClick(list.getChildAt(0), 0, 0);
        ListView bars = waitForList(main, R.id.bar_list);
        assertEquals(List.of(8f, 10f, 15f), values(bars.getChildAt(0).findViewById(R.id.bar_chart)));

        // The own statistics keep their points when the user leaves the app and comes back.
        main.findViewById(R.id.menu_title_my_statistic).performClick();
        waitFor(() -> main.findViewById(R.id.chartPoints) != null);
        run(500);
        assertEquals(List.of(10f, 70f), values(main.findViewById(R.id.chartPoints)));
        session.main.pause().stop().restart().resume();
        run(500);
        assertEquals(List.of(10f, 70f), values(main.findViewById(R.id.chartPoints)));

        // After the device turns, the tasks page opens from its button.
        session.main.recreate();
        // recreate() replaces the activity, so from here views are looked up on the new instance,
        // not on main.
        MainActivity turned = session.main.get();
        run(1000);
        turned.findViewById(R.id.statisticsButtonTasks).performClick();
        run(500);
        assertEquals(View.VISIBLE, turned.findViewById(R.id.statisticsTasksSelected).getVisibility());
    }

    private static void solve(String email, String answer) throws Exception {
        callOverHttp("appwaypoint/solve", "token=" + logInOverHttp(email) + "&" + answer);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static ListView waitForList(MainActivity main, int id) throws InterruptedException {
        // At least two rows must be drawn, or the checks on the second team's row would see only
        // the first.
        waitFor(() -> main.findViewById(id) != null && ((ListView) main.findViewById(id)).getChildCount() > 1);
        return main.findViewById(id);
    }

    private static List<Float> values(View chart) {
        List<Float> values = new ArrayList<>();
        ((Chart<?>) chart).getData().getDataSets().get(0).getEntries().forEach(e -> values.add(e.getVal()));
        return values;
    }
}
