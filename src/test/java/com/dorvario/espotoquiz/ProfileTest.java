/*
 * Checks the profile form and the imprint, privacy and licence pages on the main screen set up by
 * MainScreenWithPhotoPrompt, using its main, server, shown, prompt, message and press. @Before
 * leaves the camera prompt first. The profile test edits two fields and waits until the server's
 * stored account has them. It then saves again without a network and checks that the form keeps
 * the edit. The pages test follows the links between the HTML asset pages and opens two of them
 * from the profile's buttons.
 */
package com.dorvario.espotoquiz;

import static com.dorvario.espotoquiz.AppTestSupport.EMAIL;
import static com.dorvario.espotoquiz.AppTestSupport.run;
import static com.dorvario.espotoquiz.AppTestSupport.loseNetwork;
import static com.dorvario.espotoquiz.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorvario.espotoquiz.enums.FragmentEnum;
import com.dorvario.espotoquiz.system.FragmentsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** The profile and the legal pages, after the user left the first start's camera without a picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends MainScreenWithPhotoPrompt {

    /**
     * Prefix of the app's asset pages as a WebView loads them; both the expected loaded URL and
     * the link hrefs are built on it.
     */
    private static final String ASSETS = "file:///android_asset/";

    @Before
    public void leaveThePhotoPrompt() throws InterruptedException {
        leaveCameraApp();
    }

    /**
     * Reads the text of a view fetched through shown, whatever TextView subclass it is.
     */
    private String text(int id) {
        return ((TextView) shown(id)).getText().toString();
    }

    /**
     * After the click, run(500) lets the work it started proceed before the next check reads the
     * screen.
     */
    private void tap(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        run(500);
    }

    /** Checks the page shown, its title and its file, and taps a link the file has. */
    private void assertPage(FragmentEnum page, String title, String file, String link) throws Exception {
        // The current fragment, the toolbar title and the last URL loaded into the web view must
        // all match the expected page.
        assertEquals(page, FragmentsUtil.getCurrentFragmentEnum());
        assertEquals(title, ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
        WebView web = (WebView) shown(R.id.web_view);
        assertEquals(ASSETS + file, shadowOf(web).getLastLoadedUrl());
        // A null link checks only the page itself, as for the last page of a chain.
        if (link != null) {
            // The page's HTML is read from the assets to prove the link is really in it, since the
            // test cannot tap inside the web view.
            try (InputStream in = main.getAssets().open(file)) {
                assertTrue(file, new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("href=\"" + ASSETS + link + "\""));
            }
            // Handing the link to the page's WebViewClient takes the place of a tap; true means
            // the client handled it, and the next assertPage call checks the page it led to.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ASSETS + link));
            run(500);
        }
    }

    @Test
    public void theSeededPlayersFieldsLoadAndTwoChangedOnesReachTheServer() throws InterruptedException {
        tap(R.id.menu_title_profile);
        // Save becomes enabled once the profile has loaded, so the fields are read only after
        // that.
        waitFor(() -> shown(R.id.profile_save).isEnabled());
        assertEquals("redfox", text(R.id.profile_username));
        assertEquals("Rita", text(R.id.profile_firstname));
        assertEquals("Rosen", text(R.id.profile_lastname));
        assertEquals("Kiel", text(R.id.profile_city));

        ((TextView) shown(R.id.profile_firstname)).setText("Rike");
        ((TextView) shown(R.id.profile_city)).setText("Flensburg");
        shown(R.id.profile_save).performClick();
        // The save is asynchronous, so the test polls until the changed city reaches the server's
        // account before reading the other fields.
        waitFor(() -> "Flensburg".equals(server.accountFields(EMAIL).get("city")));
        Map<String, String> stored = server.accountFields(EMAIL);
        assertEquals("Rike", stored.get("firstname"));
        assertEquals("redfox", stored.get("username"));
        // The unchanged username and last name keep their seeded values; the last name is kept
        // under the server key "name".
        assertEquals("Rosen", stored.get("name"));
        waitFor(() -> prompt() != null);
        assertEquals("Your profile has been saved.", message());
        // The confirmation is dismissed first, so the dialog checked after the offline save is the
        // new one.
        press(DialogInterface.BUTTON_POSITIVE);

        // Saved without a network, the edit stays in the form for the retry the user is offered.
        ((TextView) shown(R.id.profile_city)).setText("Husum");
        loseNetwork(server);
        shown(R.id.profile_save).performClick();
        // The message is matched through its string resource, so the wait holds whatever the app's
        // language is.
        waitFor(() -> prompt() != null && message().equals(main.getString(R.string.no_internet_connection_try_again)));
        assertEquals("Husum", text(R.id.profile_city));
    }

    @Test
    public void theImprintPrivacyAndLicencePagesLoadTheirFilesAndLinkToEachOther() throws Exception {
        tap(R.id.menu_title_imprint);
        // Each assertPage with a link follows it, so the chain runs from the imprint to the
        // privacy policy and back to the imprint.
        assertPage(FragmentEnum.IMPRINT, "Imprint", "imprint.html", "privacy_policy.html");
        assertPage(FragmentEnum.PRIVACY_POLICY, "Privacy policy", "privacy_policy.html", "imprint.html");
        assertPage(FragmentEnum.IMPRINT, "Imprint", "imprint.html", null);

        // The licence and privacy pages are also reached from the profile's buttons, and the
        // profile is reopened from the menu before each one.
        tap(R.id.menu_title_profile);
        tap(R.id.profile_licenses);
        assertPage(FragmentEnum.LICENCES, "Licenses", "licenses.html", null);
        tap(R.id.menu_title_profile);
        tap(R.id.profile_privacy);
        assertPage(FragmentEnum.PRIVACY_POLICY, "Privacy policy", "privacy_policy.html", null);
    }
}
