/*
 * Checks what a launcher start shows with no settings saved: the action bar hidden, Sign disabled
 * while the pad is empty, and the bundled index page from the app's assets in the web view.
 */
package net.allelio.adroid.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PetitionActivityStartTest {

    @Test
    public void launcherOpensTheSignUpForm() throws Exception {
        Kiosk.newProcess();
        Activity activity = Kiosk.launch().get();
        assertFalse(activity.getActionBar().isShowing());
        assertFalse(activity.findViewById(R.id.signBtn).isEnabled());
        WebView webView = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
    }
}
