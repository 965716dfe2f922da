/*
 * Exercises the admin path of the kiosk: the password dialog, the two-tab control panel, and the
 * settings tab's saving and validation, each test starting from a fresh process.
 */
package net.allelio.adroid.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    @Before
    public void setUp() {
        Kiosk.newProcess();
    }

    @Test
    public void theStoredPasswordOpensTheControlPanelOnItsTwoTabs() throws Exception {
        PetitionActivity kiosk = Kiosk.launch().get();
        // A wrong password starts no activity, so login returns null.
        assertNull(Kiosk.login(kiosk, "guess"));
        assertEquals("password given 'guess is incorrect", ShadowToast.getTextOfLatestToast());

        // With no password saved yet, the empty one opens the panel.
        Activity panel = Kiosk.login(kiosk, "");
        assertEquals(ControlPanelTabActivity.class, panel.getClass());
        ActionBar bar = panel.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals(0, bar.getSelectedNavigationIndex());
        // The first tab is selected on start, so its list fragment is already in the content area.
        Fragment list = panel.getFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(list instanceof OptInListFragmentTab);

        // Going to settings and back must show the very same list instance, since the tab listener
        // detaches and reattaches it rather than making a new one.
        bar.selectTab(bar.getTabAt(1));
        Kiosk.idle();
        assertTrue(panel.getFragmentManager().findFragmentById(android.R.id.content) instanceof ConfigTabFragment);
        bar.selectTab(bar.getTabAt(0));
        Kiosk.idle();
        assertTrue(list.isVisible());
        assertTrue(panel.getFragmentManager().findFragmentById(android.R.id.content) == list);
    }

    @Test
    public void updateSavesTheTrimmedSettingsForTheirReaders() throws Exception {
        ActivityController<PetitionActivity> kiosk =
                Kiosk.launch();
        Activity panel = Kiosk.login(kiosk.get(), "");
        // Every value is padded with spaces to check that each is stored trimmed.
        Kiosk.saveSettings(panel, " s3cret ", " clerk@example.org ", " https://example.org/park ",
                " Save the Park ");

        assertEquals(panel.getString(R.string.success_config_update), ShadowToast.getTextOfLatestToast());
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("petition", 0);
        assertEquals("clerk@example.org", prefs.getString(ConfigAttribute.TO_EMAIL, null));
        assertEquals("Save the Park", prefs.getString(ConfigAttribute.PETITION_TITLE, null));
        // Pausing and resuming the sign-up screen must make its web view load the newly saved URL.
        kiosk.pause().resume();
        WebView webView = kiosk.get().findViewById(R.id.webView1);
        assertEquals("https://example.org/park", shadowOf(webView).getLastLoadedUrl());
        // Once a password is saved, the empty one no longer opens the panel.
        assertNull(Kiosk.login(kiosk.get(), ""));
        assertTrue(Kiosk.login(kiosk.get(), "s3cret") instanceof ControlPanelTabActivity);
    }

    @Test
    public void updateStopsAtTheFirstBadFieldAndSavesNothing() throws Exception {
        Activity panel = Kiosk.login(Kiosk.launch().get(), "");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("petition", 0);

        // An empty URL and one without a scheme both get the missing-URL error.
        Kiosk.saveSettings(panel, "s3cret", "clerk@example.org", "", "Save the Park");
        EditText url = panel.findViewById(R.id.petitionUrlEdit);
        assertEquals(panel.getString(R.string.validate_petition_url_missing_message), url.getError());

        Kiosk.saveSettings(panel, "s3cret", "clerk@example.org", "example.org/park", "Save the Park");
        assertEquals(panel.getString(R.string.validate_petition_url_missing_message), url.getError());

        // With the e-mail and the URL both bad, the error lands on the e-mail field, which is
        // checked first.
        Kiosk.saveSettings(panel, "s3cret", "clerk at example", "", "");
        EditText toEmail = panel.findViewById(R.id.toEmailEdit);
        assertEquals(panel.getString(R.string.invalid_toEmail), toEmail.getError());
        // None of the three rejected updates wrote any preference.
        assertTrue(prefs.getAll().isEmpty());
    }
}
