/*
 * Tests the red team's calls with the game operator. Each test opens the main screen through
 * SocketSession and drives the operator-call screen or the call pop-up. The server pushes new
 * calls with sendOpcall, and chatSent reads back what the app sent on the server's chat socket,
 * filtered by message type. Native graphics mode gives real text measurement, which the pop-up's
 * layout check relies on.
 */
package com.dorvario.espotoquiz.websockets;

import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.shownDialog;
import static com.dorvario.espotoquiz.AppTestSupport.visibleText;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static com.dorvario.espotoquiz.websockets.SocketSession.RED_TEAM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dorvario.core.utils.StringHelper;
import com.dorvario.espotoquiz.MainActivity;
import com.dorvario.espotoquiz.R;
import com.dorvario.espotoquiz.dialogs.OpcallDialog;
import com.dorvario.espotoquiz.preferences.SettingsPreference;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The team's calls with the game operator: the operator call screen and the pop-up of a new call. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OperatorCallTest {

    /**
     * Calls the operator-call screen must list when it opens, before the test sends any call.
     */
    private static final String WELCOME = "Welcome to the Harbour Quiz! Lunch is served at the kiosk at 12:30.";
    private static final String PHOTO = "Red Foxes: please come to the lighthouse for your team photo.";

    private SocketSession session;
    private MainActivity main;

    @Before
    public void start() throws Exception {
        session = SocketSession.openMainScreen(() -> { });
        main = (MainActivity) session.screen;
    }

    @After
    public void close() throws Exception {
        session.close();
    }

    @Test
    public void theOperatorCallListsTheCallsAndSendsOnlyARealMessage() throws Exception {
        main.findViewById(R.id.menu_title_opcall).performClick();
        // Waits for one call text, then expects the other to be listed as well.
        waitFor(() -> visibleText(main.findViewById(R.id.fragment_container)).contains(PHOTO));
        assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains(WELCOME));

        TextView input = main.findViewById(R.id.message_edt);
        input.setText("We are at the lighthouse.");
        main.findViewById(R.id.opcall_send_btn).performClick();
        waitFor(() -> !chatSent("chat").isEmpty());
        JSONObject sent = chatSent("chat").get(0).getJSONObject("message");
        assertEquals("We are at the lighthouse.", sent.getString("text"));
        // A sent call goes out as a chat message addressed with the operator chat token stored in
        // the settings.
        assertEquals(SettingsPreference.getOperatorChatToken(), sent.getString("chattoken"));

        // A text of spaces only must send nothing: after 2000 of run time there is still just the
        // first chat.
        input.setText("   ");
        main.findViewById(R.id.opcall_send_btn).performClick();
        run(2000);
        assertEquals(1, chatSent("chat").size());
    }

    @Test
    public void aCallOfTheOperatorPopsUpWithItsWholeTextAndOkConfirmsIt() throws Exception {
        String text = "Storm warning: all teams please come back to the harbour office now, the boats stay at the pier.";
        // Pushes a call to the red team's id.
        session.server.sendOpcall(text, RED_TEAM);
        // Waits for an OpcallDialog with exactly this text, so that another dialog shown first
        // does not count.
        waitFor(() -> shownDialog() instanceof OpcallDialog && ((OpcallDialog) shownDialog()).getText().equals(text));
        Dialog dialog = shownDialog();
        TextView message = dialog.findViewById(R.id.opcall_dialog_txt_Message);
        assertEquals(text, message.getText().toString());
        // Drawn with real text measures: all lines of the text fit in its view.
        assertTrue(message.getLayout().getHeight() <= message.getHeight());

        // OK confirms the call with an opcall_received message whose checksum is the MD5 string of
        // the call's text.
        dialog.findViewById(R.id.opcall_dialog_btn_ok).performClick();
        waitFor(() -> !chatSent("opcall_received").isEmpty());
        assertEquals(StringHelper.getMD5EncryptedString(text),
                chatSent("opcall_received").get(0).getJSONObject("message").getString("checksum"));
    }

    @Test
    public void theOperatorCallScreenShowsACallThatComesAfterTheUserWasAwayForAMoment() throws Exception {
        main.findViewById(R.id.menu_title_opcall).performClick();
        waitFor(() -> visibleText(main.findViewById(R.id.fragment_container)).contains(PHOTO));

        // The pause and resume come before the new call, which must then be added to the list next
        // to the earlier one.
        session.main.pause().resume();
        String text = "Red Foxes: the ferry leaves at 15:00.";
        session.server.sendOpcall(text, RED_TEAM);
        waitFor(() -> visibleText(main.findViewById(R.id.fragment_container)).contains(text));
        assertTrue(visibleText(main.findViewById(R.id.fragment_container)).contains(PHOTO));
    }

    /** The messages of the given type the stand-in's chat socket has received. */
    private List<JSONObject> chatSent(String type) {
        // Parses each raw text the chat socket got and keeps the ones of the given type.
        List<JSONObject> found = new ArrayList<>();
        for (String text : session.server.chatSocketReceived()) {
            try {
                JSONObject message = new JSONObject(text);
                if (type.equals(message.getString("type"))) {
                    found.add(message);
                }
            } catch (JSONException e) {
                // A non-JSON text, or one without a type, fails the test and shows that text.
                throw new AssertionError(text, e);
            }
        }
        return found;
    }
}
