package com.valnodor.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.valnodor.R;
import com.valnodor.activity.XCameraActivity;
import com.valnodor.conf.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QRDialogFragmentTest {

    /**
     * The subclass inherits the onCreate that shows the dialog and overrides the callback, which
     * XCameraActivity leaves empty, so the tests can observe it.
     */
    public static class Host extends XCameraActivity {
        /**
         * This starts false and is set only by the dialog's callback.
         */
        boolean told;

        @Override
        public void messageFromQRdialog() {
            told = true;
        }
    }

    /**
     * Builds a success answer with status 1700. Both status texts hold two parts separated by ';',
     * and dejaScanne is inserted as an unquoted number.
     */
    static String answer(String codeStatus, String gain, int scanned, String name) {
        return "{\"status\":1700,\"data\":{\"codeStatus\":\"" + codeStatus + "\",\"status\":\"Ticket traité, merci;Gardez-le\","
                + "\"statusAR\":\"تذكرة معالجة، شكرا;احتفظ بها\",\"montantGain\":\"" + gain + "\",\"externalRef\":\"TX-981\","
                + "\"numTicket\":\"4411\",\"dateReunion\":\"11/12\",\"nom\":\"" + name + "\",\"numTel\":\"\",\"cin\":\"\","
                + "\"dejaScanne\":" + scanned + ",\"serverId\":\"07\",\"natureTicket\":\"3\"}}";
    }

    /**
     * Builds an error answer with the given status and no codeStatus, using the same two-part
     * texts.
     */
    static String error(int status) {
        return "{\"status\":" + status + ",\"data\":{\"status\":\"Ticket inconnu;Vérifiez le code\",\"statusAR\":\"تذكرة غير معروفة;تحقق\"}}";
    }

    static Host start(String message) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Host.class).putExtra("message", message);
        // setup() runs the activity's start lifecycle, and the tests then expect the dialog
        // fragment to be found right away.
        return Robolectric.buildActivity(Host.class, intent).setup().get();
    }

    static DialogFragment dialog(Host host) {
        // This returns null once the dialog has been dismissed, which the back test checks.
        return (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("sorec://dialog_win_checker");
    }

    static View view(Host host, int id) {
        // This throws NullPointerException when the dialog is gone, so call it only while the
        // dialog is shown.
        return dialog(host).getView().findViewById(id);
    }

    static String text(Host host, int id) {
        return ((TextView) view(host, id)).getText().toString();
    }

    static int image(Host host) {
        // Drawables are compared by the resource id they were created from, so assertions use
        // R.drawable ids.
        return shadowOf(((ImageView) view(host, R.id.result_image)).getDrawable()).getCreatedFromResId();
    }

    static void installWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Makes a lookup of com.whatsapp succeed; without this call the package counts as missing.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    static void click(Host host, int id) {
        view(host, id).performClick();
        // Idling runs the work that the click posted, such as fragment transactions and
        // dismissals, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String shownMessage() {
        // Reads the text of the most recent dialog shown, which is how the WhatsApp prompt and the
        // form errors are checked.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void showsBigWinWithClaimButtonAndFillsForm() {
        // A GAGNANT answer with a gain of 12 500 that has not been scanned yet should show the
        // winner layout, the amount with " DH" appended, the big-win notice and the claim button,
        // with the form prefilled from the answer.
        Host host = start(answer(Constants.STATUT_GAGNANT, "12 500", 0, "Samir Idrissi"));
        assertEquals(R.drawable.winning_face, image(host));
        // Commas are removed and only the first ';' part is kept, so "Ticket traité,
        // merci;Gardez-le" becomes "Ticket traité merci".
        assertEquals("Ticket traité merci", text(host, R.id.first_message));
        assertEquals("تذكرة معالجة شكرا", text(host, R.id.first_message_arab));
        assertEquals(View.GONE, view(host, R.id.second_message).getVisibility());
        assertEquals(View.VISIBLE, view(host, R.id.winner_layout).getVisibility());
        assertEquals("12 500 DH", text(host, R.id.montant));
        assertEquals(View.VISIBLE, view(host, R.id.groslotmsg1).getVisibility());
        assertEquals(View.VISIBLE, view(host, R.id.startbtn).getVisibility());
        assertEquals("4411", text(host, R.id.numberTxt));
        // dateReunion is shown with its slash removed.
        assertEquals("1112", text(host, R.id.dateOp));
        assertEquals("Samir Idrissi", text(host, R.id.edit_name));
        // natureTicket goes to edit1 and serverId to edit3.
        assertEquals("3", text(host, R.id.edit1));
        assertEquals("07", text(host, R.id.edit3));
    }

    @Test
    public void eachStatusShowsItsScreen() {
        // Pairs each non-winning codeStatus with the name of the drawable it should show;
        // PAYABLE_REMBOURSABLE shares the winning face.
        String[][] screens = {
                {Constants.CODE_STATUT_BLOCKED, "blocked_ticket"}, {Constants.STATUT_CANCELED, "invalid_ticket"},
                {Constants.STATUT_REFUNDABLE, "refundable_icon"}, {Constants.CODE_STATUT_PAID, "paid_ticket"},
                {Constants.STATUT_PERDANT, "losing_face"}, {Constants.STATUT_PAYABLE_REFUNDABLE, "winning_face"},
                {Constants.STATUT_VALIDE, "valid_ticket"}};
        Context context = RuntimeEnvironment.getApplication();
        for (String[] screen : screens) {
            Host host = start(answer(screen[0], "0", 0, ""));
            // getIdentifier turns the drawable name into its id, and the status serves as the
            // assertion message so a failure names its row.
            assertEquals(screen[0], context.getResources().getIdentifier(screen[1], "drawable", "com.valnodor"), image(host));
            assertEquals("Gardez-le", text(host, R.id.second_message));
            assertEquals("احتفظ بها", text(host, R.id.second_message_arab));
            assertEquals(View.GONE, view(host, R.id.winner_layout).getVisibility());
        }
        // a small gain, or a big one already scanned, shows no claim button
        assertEquals(View.GONE, view(start(answer(Constants.STATUT_GAGNANT, "9999", 0, "")), R.id.startbtn).getVisibility());
        // 9999 with dejaScanne 0 and 50000 with dejaScanne 1 both hide the button, while 12 500
        // above shows it, so the amount cut lies above 9999 and at or below 12 500.
        assertEquals(View.GONE, view(start(answer(Constants.STATUT_GAGNANT, "50000", 1, "")), R.id.startbtn).getVisibility());

        int[] statuses = {1701, 1702, 1703, 1704, 1705, 1706, 500};
        for (int status : statuses) {
            Host host = start(error(status));
            // 1704 and 1705 show the invalid-ticket image; every other listed code, including 500,
            // shows troubleshooting.
            int expected = status == 1704 || status == 1705 ? R.drawable.invalid_ticket : R.drawable.troubleshooting;
            assertEquals("status " + status, expected, image(host));
            assertEquals("Ticket inconnu", text(host, R.id.first_message));
            assertEquals("Vérifiez le code", text(host, R.id.second_message));
            assertEquals("تحقق", text(host, R.id.second_message_arab));
        }

        // a message that ends with its separator has an empty second line
        Host host = start("{\"status\":1704,\"data\":{\"status\":\"Ticket inconnu;\",\"statusAR\":\"تذكرة غير معروفة;\"}}");
        assertEquals("Ticket inconnu", text(host, R.id.first_message));
        assertEquals("", text(host, R.id.second_message));
        assertEquals("تذكرة غير معروفة", text(host, R.id.first_message_arab));

        // An empty message, which cannot be parsed, falls back to the troubleshooting image and
        // the indisponible strings.
        host = start("");
        assertEquals(R.drawable.troubleshooting, image(host));
        assertEquals(context.getString(R.string.indisponible), text(host, R.id.first_message));
        assertEquals(context.getString(R.string.indisponible_short_arab), text(host, R.id.second_message_arab));
    }

    @Test
    public void backClosesTheResultAndTellsTheHost() {
        Host host = start(answer(Constants.STATUT_PERDANT, "0", 0, ""));
        // Back must both remove the dialog and call the host's messageFromQRdialog.
        click(host, R.id.back);
        assertNull(dialog(host));
        assertTrue(host.told);
    }

    @Test
    public void claimButtonShowsTheFormWhenWhatsAppIsInstalled() {
        // WhatsApp is registered before the claim button is clicked, so the form path is taken.
        installWhatsApp();
        Host host = start(answer(Constants.STATUT_GAGNANT, "10000", 0, ""));
        click(host, R.id.startbtn);
        // The example form opens as a separate non-cancelable fragment while the result dialog
        // switches from its first layout to its second.
        DialogFragment example = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag("sorec://EXEMPLE_FORMULAIRE");
        assertNotNull(example);
        assertFalse(example.isCancelable());
        assertEquals(View.GONE, view(host, R.id.firstLayout).getVisibility());
        assertEquals(View.VISIBLE, view(host, R.id.secondLayout).getVisibility());
        // The form's close button dismisses it, and after the looper idles, its tag no longer
        // resolves.
        example.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(host.getSupportFragmentManager().findFragmentByTag("sorec://EXEMPLE_FORMULAIRE"));
    }

    @Test
    public void claimButtonAsksForWhatsAppWhenMissing() {
        // Without installWhatsApp, the claim button shows an alert with the whatsapp_message text.
        Host host = start(answer(Constants.STATUT_GAGNANT, "10000", 0, ""));
        click(host, R.id.startbtn);
        assertEquals(host.getString(R.string.whatsapp_message), shownMessage());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.whatsapp", shadowOf(host).getNextStartedActivity().getDataString());

        // A second click shows the alert again; its negative button only closes it, and the result
        // stays on its first layout.
        click(host, R.id.startbtn);
        Dialog again = ShadowDialog.getLatestDialog();
        ((AlertDialog) again).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertEquals(View.VISIBLE, view(host, R.id.firstLayout).getVisibility());
    }

    @Test
    public void formIsCheckedInOrder() {
        Host host = start(answer(Constants.STATUT_GAGNANT, "20000", 0, ""));
        // The rows fix the order of the checks. An empty part 4 fails first, then the 4-digit
        // phone "0612" where "0612345678" passes, then a name containing a digit, then the CIN
        // "ab1" where "AB12345" passes, and then part 2 as "x" or "15". Each row changes only the
        // field that failed in the row before it.
        String[][] steps = {
                // name, phone, CIN, part 2, part 4, the message expected
                {"Ali 2", "0612", "ab1", "x", "", host.getString(R.string.tombola_error)},
                {"Ali 2", "0612", "ab1", "x", "000", host.getString(R.string.phone_error)},
                {"Ali 2", "0612345678", "ab1", "x", "000", host.getString(R.string.name_error)},
                {"Ali Tazi", "0612345678", "ab1", "x", "000", host.getString(R.string.cin_error)},
                {"Ali Tazi", "0612345678", "AB12345", "x", "000", host.getString(R.string.ticket_error)},
                {"Ali Tazi", "0612345678", "AB12345", "15", "000", host.getString(R.string.ticket_error)}};
        for (String[] step : steps) {
            fill(host, step);
            assertEquals(step[0] + "/" + step[4], step[5], shownMessage());
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Since no row passed every check, the progress indicator is still INVISIBLE and nothing
        // was saved under "name" in sorec_preference.
        assertEquals(View.INVISIBLE, view(host, R.id.progressTicket).getVisibility());
        assertEquals("", host.getSharedPreferences("sorec_preference", Context.MODE_PRIVATE).getString("name", ""));
    }

    /**
     * Sets the five fields in the order of ids, so fields needs at least five values; any extra
     * value, such as the expected message in steps, is ignored.
     */
    static void fill(Host host, String... fields) {
        int[] ids = {R.id.edit_name, R.id.edit_phone, R.id.edit_cin, R.id.edit2, R.id.edit4};
        for (int i = 0; i < ids.length; i++) {
            ((TextView) view(host, ids[i])).setText(fields[i]);
        }
        click(host, R.id.whatsbtn);
    }
}
