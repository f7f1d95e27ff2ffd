package com.valnodor.fragment;

import static com.valnodor.fragment.QRDialogFragmentTest.answer;
import static com.valnodor.fragment.QRDialogFragmentTest.click;
import static com.valnodor.fragment.QRDialogFragmentTest.dialog;
import static com.valnodor.fragment.QRDialogFragmentTest.fill;
import static com.valnodor.fragment.QRDialogFragmentTest.installWhatsApp;
import static com.valnodor.fragment.QRDialogFragmentTest.shownMessage;
import static com.valnodor.fragment.QRDialogFragmentTest.start;
import static com.valnodor.fragment.QRDialogFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valnodor.R;
import com.valnodor.activity.XCameraActivity;
import com.valnodor.conf.Constants;
import com.valnodor.fragment.QRDialogFragmentTest.Host;

import bettingservice.BettingService;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClaimSendTest {

    /**
     * Polls up to 150 times, 100 ms apart (about 15 s), idling the main looper so posted work
     * runs; a timeout returns quietly and leaves the asserts to fail.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void sentClaimIsRecordedAndReopensTheScanScreen() throws Exception {
        // stop() in finally frees port 8888 for later tests.
        BettingService service = BettingService.start("target/proxyapk.jks");
        try {
            installWhatsApp();
            Host host = start(answer(Constants.STATUT_GAGNANT, "15 000", 0, ""));
            click(host, R.id.startbtn);
            fill(host, "Nadia El Amrani", "0661122334", "BK654321", "15", "204");
            await(() -> dialog(host) == null);
            // The key is natureTicket.date.part2.serverId.numTicket.part4: 3, 11/12 without its
            // slash, 15, 07, 4411, 204.
            Map<String, String> client = service.clients.get("3.1112.15.07.4411.204");
            assertEquals("Nadia El Amrani", client.get("nom"));
            assertEquals("0661122334", client.get("numTel"));
            assertEquals("BK654321", client.get("cin"));
            assertEquals("VALNODOR_ANDROID-TX-981", client.get("externalInfo"));
            assertEquals(XCameraActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
            assertNull(dialog(host));
            // A new result dialog fills in the name saved by the claim, though this answer's nom
            // is empty.
            assertEquals("Nadia El Amrani", text(start(answer(Constants.STATUT_GAGNANT, "15 000", 0, "")), R.id.edit_name));
        } finally {
            service.stop();
        }
    }

    @Test
    public void claimWithoutServiceShowsTheErrorDialog() throws Exception {
        Host host = start(answer(Constants.STATUT_GAGNANT, "15 000", 0, ""));
        fill(host, "Nadia El Amrani", "0661122334", "BK654321", "15", "204");
        String error = host.getString(R.string.data_error);
        // No stub runs here, so the claim fails and the error alert appears.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(error, shownMessage());
        assertNotNull(dialog(host));
    }
}
