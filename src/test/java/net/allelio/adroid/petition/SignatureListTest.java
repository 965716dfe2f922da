/*
 * Tests the control panel's signature list and its e-mailed PDF. Each test starts a fresh process
 * and the sign-up screen, signs through the real form and pad, then logs in with the empty
 * password. The list is found by its tab tag, and sending walks the menu item, the confirmation
 * and the chooser before the attached PDF is read back as text.
 */
package net.allelio.adroid.petition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;

import net.allelio.adroid.petition.PetitionModel.Petition;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignatureListTest {

    /**
     * The sign-up activity each test signs on and logs in from.
     */
    private PetitionActivity kiosk;

    @Before
    public void setUp() throws Exception {
        Kiosk.newProcess();
        kiosk = Kiosk.launch().get();
    }

    @Test
    public void listsEachSignerWithTheSignatureInNameOrder() throws Exception {
        // Signed out of name order, so the list's Adam-first order must come from sorting, not
        // insertion.
        Kiosk.sign(kiosk, "Zoe Zed", "555 0102", "zoe@example.org", "2 Elm St");
        Kiosk.sign(kiosk, "Adam Ant", "555 0101", "adam@example.org", "1 Oak St");
        ListFragment list = list(Kiosk.login(kiosk, ""));

        ListAdapter adapter = list.getListAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list.getListView());
        assertEquals("Adam Ant", ((TextView) first.findViewById(R.id.column_full_name)).getText().toString());
        assertEquals("1 Oak St", ((TextView) first.findViewById(R.id.column_address)).getText().toString());
        // A drawable in the image column shows that the stored signature gesture was found for the
        // row.
        assertNotNull(((ImageView) first.findViewById(R.id.column_image_id)).getDrawable());
        View second = adapter.getView(1, null, list.getListView());
        assertEquals("Zoe Zed", ((TextView) second.findViewById(R.id.column_full_name)).getText().toString());
    }

    @Test
    public void rotatingWhileTheListLoadsOrThePdfIsMadeKeepsBothWorking() throws Exception {
        Kiosk.sign(kiosk, "Adam Ant", "555 0101", "adam@example.org", "1 Oak St");
        // open returns before the list's background load has run, so the recreate happens while
        // that load is pending.
        ActivityController<? extends Activity> panel = Kiosk.open(kiosk, "");
        panel.recreate();
        Kiosk.idle();
        assertEquals(1, list(panel.get()).getListAdapter().getCount());
        // The send item starts PDF generation, and the second recreate comes before idle lets it
        // finish; the PDF must still contain the signer.
        shadowOf(panel.get()).clickMenuItem(R.id.send_email_via_client);
        panel.recreate();
        Kiosk.idle();
        assertTrue(pdfText(send(panel.get())).contains("Adam Ant"));
    }

    @Test
    public void noSignerShowsTheEmptyTextAndNoStorageHidesTheList() throws Exception {
        // No one has signed, so the list shows its empty text.
        Activity panel = Kiosk.login(kiosk, "");
        ListView listView = list(panel).getListView();
        assertEquals(panel.getString(R.string.petition_list_no_data),
                ((TextView) listView.getEmptyView()).getText().toString());

        // With storage removed, the next panel hides the list, and send shows the generating_empty
        // toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        panel = Kiosk.login(kiosk, "");
        assertEquals(View.GONE, list(panel).getListView().getVisibility());
        shadowOf(panel).clickMenuItem(R.id.send_email_via_client);
        assertEquals(panel.getString(R.string.generating_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteTakesTheSignerOutOfTheProviderTheListAndThePdf() throws Exception {
        Kiosk.sign(kiosk, "Adam Ant", "555 0101", "adam@example.org", "1 Oak St");
        Kiosk.sign(kiosk, "Zoe Zed", "555 0102", "zoe@example.org", "2 Elm St");
        Activity panel = Kiosk.login(kiosk, "");
        ListFragment list = list(panel);

        // Position 1 is the second row in name order; cancelling the confirmation leaves both
        // rows.
        delete(list, 1, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, list.getListAdapter().getCount());
        // Confirming removes that row from the adapter, the provider and the next PDF.
        delete(list, 1, DialogInterface.BUTTON_POSITIVE);

        assertEquals(1, list.getListAdapter().getCount());
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Petition.CONTENT_URI, PetitionProvider.READ_PETITION_PROJECTION, null, null, null);
        assertEquals(1, rows.getCount());
        rows.moveToFirst();
        // Column 1 of READ_PETITION_PROJECTION is the full name.
        assertEquals("Adam Ant", rows.getString(1));
        String pdf = pdfText(send(panel));
        assertTrue(pdf.contains("Adam Ant"));
        assertFalse(pdf.contains("Zoe Zed"));
    }

    @Test
    public void sendMailsThePdfOfTheSignersToTheSetRecipient() throws Exception {
        Kiosk.sign(kiosk, "Adam Ant", "555 0101", "adam@example.org", "1 Oak St");
        Kiosk.sign(kiosk, "Zoe Zed", "555 0102", "zoe@example.org", "2 Elm St");
        Activity panel = Kiosk.login(kiosk, "");
        // Saving switches to the settings tab, so the list tab is selected again before sending.
        Kiosk.saveSettings(panel, "s3cret", "clerk@example.org", "https://example.org", "Save the Park");
        panel.getActionBar().selectTab(panel.getActionBar().getTabAt(0));
        Kiosk.idle();

        Intent mail = send(panel);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("application/pdf", mail.getType());
        assertEquals(panel.getString(R.string.petition_list_email_subject),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("clerk@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        File file = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "petition"), file.getParentFile());
        // The PDF is named by eight digits, an underscore, six digits and .pdf, and sits in the
        // petition folder of external storage.
        assertTrue(file.getName().matches("\\d{8}_\\d{6}\\.pdf"));
        String pdf = pdfText(mail);
        assertTrue(pdf.contains("Save the Park"));
        assertTrue(pdf.contains("Adam Ant"));
        assertTrue(pdf.contains("zoe@example.org"));
        // Page 1 must carry exactly two XObjects, matching the two signers.
        PdfDictionary page = new PdfReader(file.getPath()).getPageN(1).getAsDict(PdfName.RESOURCES);
        assertEquals(2, page.getAsDict(PdfName.XOBJECT).size());
    }

    private static ListFragment list(Activity panel) {
        // The tag is the one the control panel gives its list tab's fragment.
        return (ListFragment) panel.getFragmentManager().findFragmentByTag("list");
    }

    /** Taps a row, Delete in its popup, then a button of the confirmation. */
    private static void delete(ListFragment list, int position, int button) {
        ListView listView = list.getListView();
        // A tap on the row opens its popup menu, whose Delete item raises the confirmation dialog.
        listView.performItemClick(list.getListAdapter().getView(position, null, listView), position,
                list.getListAdapter().getItemId(position));
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        popup.getMenu().performIdentifierAction(R.id.delet_petition, 0);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(button).performClick();
        // Lets the delete's background work and its main-thread follow-up run before the caller
        // checks.
        Kiosk.idle();
    }

    /** The action bar's send item, then Send: returns the e-mail that the chooser offers. */
    private static Intent send(Activity panel) {
        shadowOf(panel).clickMenuItem(R.id.send_email_via_client);
        Kiosk.idle();
        // After the first idle the latest dialog is the send confirmation; the second idle lets
        // its work run before the chooser is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Kiosk.idle();
        Intent chooser = shadowOf(panel).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String pdfText(Intent mail) throws Exception {
        // The attachment's file path comes from the stream URI's path.
        PdfReader reader = new PdfReader(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        StringBuilder text = new StringBuilder();
        // PdfReader numbers pages from 1.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(reader).getTextFromPage(page));
        }
        return text.toString();
    }
}
