/*
 * Tests chat between the red team's app and the blue team. Each test opens the main screen with
 * SocketSession.openMainScreen and connects a second socket logged in as blue, which first
 * announces itself online. Blue's socket both sends messages that the app must show and records
 * what it receives in received. The helpers count, last and lastChat filter that list by message
 * type, and the tests assert on room members and message fields. blue is closed before the session
 * so that its socket goes down while the server still runs.
 */
package com.dorvario.espotoquiz.websockets;

import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.shownDialog;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static com.dorvario.espotoquiz.websockets.SocketSession.BLUE_TEAM;
import static com.dorvario.espotoquiz.websockets.SocketSession.RED_TEAM;
import static com.dorvario.espotoquiz.websockets.WebSocketsTest.logInOverHttp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.websockets.WebSocketsTest.ChatConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** Talk between teams: a team chat with the blue team, played by its own chat socket, and the chat rooms. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The team id that joins a room's chatmember list once the Green Turtles row is ticked.
     */
    private static final int GREEN_TEAM = 5;

    private SocketSession session;
    private MainActivity main;
    private ChatConnection blue;

    @Before
    public void start() throws Exception {
        // An empty Play: no other device acts before the app starts.
        session = SocketSession.openMainScreen(() -> { });
        main = (MainActivity) session.screen;
        blue = new ChatConnection(logInOverHttp("blue@team.example"));
        // Fails the test at once if blue's socket does not connect within 5 seconds.
        assertTrue(blue.connectBlocking(5, TimeUnit.SECONDS));
        blue.sendTyped("online", new JSONObject().put("online", true).put("info", true));
    }

    @After
    public void close() throws Exception {
        // blue stays null if start failed before it was assigned.
        if (blue != null) {
            blue.closeBlocking();
        }
        session.close();
    }

    @Test
    public void aMessageBetweenTheTeamsArrivesBothWaysAndIsCountedUnread() throws Exception {
        blue.sendTyped("chat_create", new JSONObject()
                .put("team_ids", new JSONArray().put(RED_TEAM)).put("chatname", "Harbour talk"));
        // The chattoken comes from the server's answer to blue's chat_create and addresses the
        // message to that room.
        String token = last("chat_create").getJSONObject("message").getString("chattoken");
        blue.sendTyped("chat", new JSONObject().put("messagetoken", "blue_1").put("chattoken", token)
                .put("text", "Ahoy, Red Foxes!").put("from", BLUE_TEAM).put("time", 0));
        TextView badge = main.findViewById(R.id.menu_title_chat_notification);
        // The badge must become visible with "1", one unread message.
        waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.getText().toString().equals("1"));

        main.findViewById(R.id.menu_title_chat).performClick();
        waitFor(() -> chatScreen().contains("Ahoy, Red Foxes!"));
        assertTrue(chatScreen().contains("Harbour talk"));

        ((TextView) main.findViewById(R.id.message_edt)).setText("Ahoy, Blue Whales!");
        main.findViewById(R.id.chat_send_btn).performClick();
        // Waits until blue receives the typed text; it must be sent from the red team's id.
        waitFor(() -> lastChat().optString("text").equals("Ahoy, Blue Whales!"));
        assertEquals(RED_TEAM, lastChat().getInt("from"));
    }

    @Test
    public void aRoomMadeInTheAppGetsATeamAndIsLeftAndTheStandInFollows() throws Exception {
        main.findViewById(R.id.menu_title_chat).performClick();
        // Each tap is followed by a short run so that the next view exists before it is looked up.
        run(500);
        shadowOf(main).clickMenuItem(R.id.action_add);
        run(500);
        ((TextView) main.findViewById(R.id.chat_room_name)).setText("Lighthouse crew");
        tick("Blue Whales");
        main.findViewById(R.id.create_chatroom).performClick();
        // The creation sends the room's members in order, red first; last waits for the answer
        // itself.
        assertEquals(new JSONArray().put(RED_TEAM).put(BLUE_TEAM).toString(), members(last("chat_create")));
        waitFor(() -> chatScreen().contains("Lighthouse crew"));

        main.findViewById(R.id.edit_chat).performClick();
        run(500);
        tick("Green Turtles");
        // The count before the edit lets the loop below tell the new chat_update apart from
        // earlier ones.
        int updates = count("chat_update");
        main.findViewById(R.id.edit_chatroom).performClick();
        // The stand-in's answer comes in before the main thread shows the chat screen again.
        for (int i = 0; i < 100 && count("chat_update") == updates; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(500);
        // After the edit the members are red, blue and green, in that order.
        assertEquals(new JSONArray().put(RED_TEAM).put(BLUE_TEAM).put(GREEN_TEAM).toString(), members(last("chat_update")));
        waitFor(() -> chatScreen().contains("has joined the chat."));

        main.findViewById(R.id.edit_chat).performClick();
        run(500);
        main.findViewById(R.id.leave_chatroom).performClick();
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // updates + 1 counts the edit's update and then the leave's.
        waitFor(() -> count("chat_update") > updates + 1);
        // Red is gone from the members, and with it the app's only room, hence "No chats".
        assertEquals(new JSONArray().put(BLUE_TEAM).put(GREEN_TEAM).toString(), members(last("chat_update")));
        waitFor(() -> chatScreen().contains("No chats"));
    }

    @Test
    public void aMessageGoesToTheRoomShownAfterTheUserWasAwayForAMoment() throws Exception {
        blue.sendTyped("chat_create", new JSONObject()
                .put("team_ids", new JSONArray().put(RED_TEAM)).put("chatname", "Anchor club"));
        // Waits for the server's answer so that the room exists before the chat screen opens.
        waitFor(() -> count("chat_create") == 1);
        main.findViewById(R.id.menu_title_chat).performClick();
        waitFor(() -> chatScreen().contains("Anchor club"));

        // A second room comes in while the first one is shown.
        blue.sendTyped("chat_create", new JSONObject()
                .put("team_ids", new JSONArray().put(RED_TEAM)).put("chatname", "Harbour talk"));
        waitFor(() -> count("chat_create") == 2);
        // The second room's token is the one the later message must carry.
        String harbour = last("chat_create").getJSONObject("message").getString("chattoken");
        waitFor(() -> chatScreen().contains("Harbour talk"));

        // The user swipes to the second room and leaves the app for a moment.
        ViewPager pager = main.findViewById(R.id.chat_pager);
        // Page 1 is the second room, "Harbour talk".
        pager.setCurrentItem(1);
        run(500);
        // Pausing and resuming the main screen must keep the selected page as the room messages go
        // to.
        session.main.pause().resume();
        run(500);

        ((TextView) main.findViewById(R.id.message_edt)).setText("Ahoy from the harbour!");
        main.findViewById(R.id.chat_send_btn).performClick();
        waitFor(() -> lastChat().optString("text").equals("Ahoy from the harbour!"));
        // Both the message's token and the page title show that the swipe survived the pause.
        assertEquals(harbour, lastChat().getString("chattoken"));
        assertEquals("Harbour talk", pager.getAdapter().getPageTitle(pager.getCurrentItem()).toString());
    }

    /**
     * All the text currently shown in the fragment container.
     */
    private String chatScreen() {
        return visibleText(main.findViewById(R.id.fragment_container));
    }

    /** Ticks the team's row in the room screen's team list. */
    private void tick(String team) {
        ListView list = main.findViewById(R.id.team_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (visibleText(list.getChildAt(i)).contains(team)) {
                // Clicks the matching row, passing its index as both position and id.
                list.performItemClick(list.getChildAt(i), i, i);
                return;
            }
        }
        // No row matched: fails with the list's visible text.
        throw new AssertionError(team + " not listed: " + visibleText(list));
    }

    /** The last message of the type blue's chat socket got, waiting for a first one. */
    private JSONObject last(String type) throws InterruptedException {
        waitFor(() -> count(type) > 0);
        // reduce keeps the last match; get cannot be empty because waitFor returned only after
        // count exceeded 0.
        return blue.received.stream().filter(m -> type.equals(m.optString("type"))).reduce((a, b) -> b).get();
    }

    private int count(String type) {
        return (int) blue.received.stream().filter(m -> type.equals(m.optString("type"))).count();
    }

    private JSONObject lastChat() {
        try {
            // A chat message holds its entries in an array; the first one carries text, from and
            // chattoken.
            return last("chat").getJSONArray("message").getJSONObject(0);
        } catch (JSONException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Members as a JSON string, so that comparing with JSONArray.toString also checks their order.
     */
    private static String members(JSONObject room) throws JSONException {
        return room.getJSONObject("message").getJSONArray("chatmember").toString();
    }
}
