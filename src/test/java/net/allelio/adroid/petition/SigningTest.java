/*
 * Tests signing on the kiosk and the provider underneath. Signing must store one row and one
 * gesture whose ids agree, clear the form, keep earlier gestures across a restart, and refuse a
 * nameless signer. A bad saved URL must raise an alert, and the provider must delete by id and
 * list by create date, newest first.
 */
package net.allelio.adroid.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Environment;
import android.widget.EditText;

import java.io.File;

import net.allelio.adroid.petition.PetitionModel.Petition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigningTest {

    /**
     * Projection order fixes the cursor indexes read below: 0 name, 1 phone, 2 e-mail, 3 address,
     * 4 signature id, 5 create date.
     */
    private static final String[] ROW = { Petition.COLUMN_NAME_FULL_NAME, Petition.COLUMN_NAME_PHONE,
            Petition.COLUMN_NAME_EMAIL, Petition.COLUMN_NAME_ADRESS, Petition.COLUMN_NAME_SIGNATURE_ID,
            Petition.COLUMN_NAME_CREATE_DATE };

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() {
        Kiosk.newProcess();
    }

    @Test
    public void signStoresTheGestureAndTheRowThenClearsTheForm() throws Exception {
        PetitionActivity activity = Kiosk.launch().get();
        GestureOverlayView pad = activity.findViewById(R.id.gestures_overlay);
        Kiosk.draw(activity);
        // One stroke on the pad enables Sign; clearing the gesture empties the pad again.
        assertTrue(activity.findViewById(R.id.signBtn).isEnabled());
        activity.handleClearGesture(null);
        assertNull(pad.getGesture());

        Kiosk.sign(activity, "Ada Lovelace", "555 0101", "ada@example.org", "1 Analytical Row");

        Cursor row = resolver.query(Petition.CONTENT_URI, ROW, null, null, null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("Ada Lovelace", row.getString(0));
        assertEquals("555 0101", row.getString(1));
        assertEquals("ada@example.org", row.getString(2));
        assertEquals("1 Analytical Row", row.getString(3));
        // The create date is set by signing, not by the form, so any positive value is accepted.
        assertTrue(row.getLong(5) > 0);
        GestureLibrary store = savedStore();
        // The gesture store, read back as a restart would read it, holds exactly one gesture under
        // the row's signature id, and that gesture's own ID as text equals it.
        assertEquals(1, store.getGestures(row.getString(4)).size());
        assertEquals(row.getString(4), "" + store.getGestures(row.getString(4)).get(0).getID());

        assertEquals(activity.getString(R.string.signature_saved), ShadowToast.getTextOfLatestToast());
        // After a save the name field is blank, the pad holds no gesture and Sign is disabled
        // again.
        assertEquals("", ((EditText) activity.findViewById(R.id.full_name_txt)).getText().toString());
        assertNull(pad.getGesture());
        assertFalse(activity.findViewById(R.id.signBtn).isEnabled());
    }

    @Test
    public void aSignatureAfterARestartKeepsTheEarlierOnes() throws Exception {
        Kiosk.sign(Kiosk.launch().get(), "Ada Lovelace", "", "", "");
        // newProcess drops the in-memory store, so the second signature must load and add to the
        // saved file rather than replace it.
        Kiosk.newProcess();
        Kiosk.sign(Kiosk.launch().get(), "Charles Babbage", "", "", "");

        GestureLibrary store = savedStore();
        assertEquals(2, store.getGestureEntries().size());
    }

    @Test
    public void signWithNoNameMarksTheFieldAndStoresNothing() throws Exception {
        PetitionActivity activity = Kiosk.launch().get();
        // A form with no name but a phone is rejected before anything is written: no row, and no
        // gesture file created.
        Kiosk.sign(activity, "", "555 0101", "", "");

        EditText name = activity.findViewById(R.id.full_name_txt);
        assertEquals(activity.getString(R.string.validate_name_missing_message), name.getError());
        assertEquals(0, resolver.query(Petition.CONTENT_URI, ROW, null, null, null).getCount());
        assertFalse(storeFile().exists());
    }

    @Test
    public void aUrlThatIsNeitherHttpNorHttpsShowsAnAlert() throws Exception {
        // Saves a web_url with the ftp scheme before launch, so the first screen must alert with
        // that URL quoted in the title.
        RuntimeEnvironment.getApplication().getSharedPreferences("petition", 0).edit()
                .putString("web_url", "ftp://example.org/petition").commit();
        PetitionActivity activity = Kiosk.launch().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.alert_dialog_invalid_url) + " 'ftp://example.org/petition'",
                shadowOf(alert).getTitle().toString());
    }

    @Test
    public void providerDeletesOneRowByIdAndListsTheNewestFirst() {
        long older = ContentUris.parseId(resolver.insert(Petition.CONTENT_URI, row("Older", 1000)));
        long newer = ContentUris.parseId(resolver.insert(Petition.CONTENT_URI, row("Newer", 2000)));
        // Create dates 1000, 2000 and 1500; deleting the third by id removes one row, leaving 2000
        // then 1000 in the default order.
        long third = ContentUris.parseId(resolver.insert(Petition.CONTENT_URI, row("Third", 1500)));

        assertEquals(1, resolver.delete(ContentUris.withAppendedId(Petition.CONTENT_URI, third), null, null));

        Cursor rows = resolver.query(Petition.CONTENT_URI, PetitionProvider.READ_PETITION_PROJECTION,
                null, null, null);
        assertEquals(2, rows.getCount());
        rows.moveToFirst();
        assertEquals(newer, rows.getLong(0));
        assertEquals("Newer", rows.getString(1));
        rows.moveToNext();
        assertEquals(older, rows.getLong(0));
    }

    private static File storeFile() {
        // The gesture file sits in the petition folder of external storage.
        return new File(Environment.getExternalStorageDirectory(), "petition/petition_gestures");
    }

    /** The gesture store as the next start of the app reads it. */
    private static GestureLibrary savedStore() {
        GestureLibrary store = GestureLibraries.fromFile(storeFile());
        // load must succeed, so the file has to exist and parse.
        assertTrue(store.load());
        return store;
    }

    private static ContentValues row(String name, long created) {
        ContentValues values = new ContentValues();
        values.put(Petition.COLUMN_NAME_CREATE_DATE, created);
        values.put(Petition.COLUMN_NAME_FULL_NAME, name);
        // The create date doubles as a distinct signature id; these rows have no stored gesture.
        values.put(Petition.COLUMN_NAME_SIGNATURE_ID, "" + created);
        return values;
    }
}
