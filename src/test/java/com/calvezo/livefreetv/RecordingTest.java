/*
 * Tests recording channel 1 from the media controller. A guest is refused, and a long enough
 * recording is saved on the server with its title. A short recording and one taken after a seek
 * each give an error dialog, and a server refusal is toasted. The record helper sets the sign-in
 * state, starts, optionally seeks, and clicks record twice with the given seconds of looper time
 * between.
 */
package com.calvezo.livefreetv;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.calvezo.livefreetv.api.API;

import org.junit.Test;

public class RecordingTest extends AppTest {

    private ToggleButton record;

    /**
     * Plays channel 1 and records it for the given seconds, after an optional seek.
     */
    private void record(boolean signedIn, String seek, int seconds) throws Exception {
        // Set before start so the activity sees it from launch.
        API.getInstance().getSetting().setLoggedIn(signedIn);
        start(new Intent());
        pick(1);
        if (seek != null)
            seek(seek);
        record = activity.findViewById(R.id.mediacontroller_record);
        record.performClick();
        // Recording length is looper time: 30 s is too short and 120 s is enough.
        idleFor(seconds);
        record.performClick();
    }

    @Test
    public void guestCannotRecord() throws Exception {
        record(false, null, 0);
        assertEquals(text(R.string.record_not_logged), toast());
        assertFalse(record.isChecked());
    }

    @Test
    public void savedRecordingReachesTheServer() throws Exception {
        record(true, null, 120);
        ((EditText) dialog().findViewById(R.id.recordings_save_title_text)).setText("Evening news");
        click(BUTTON_POSITIVE);
        assertEquals("Evening news", server.recordings.get(0).get("title"));
        assertEquals(text(R.string.recordings_recorded), toast());
    }

    @Test
    public void shortRecordingGivesItsDialogAndCancelEnablesRecordAgain() throws Exception {
        record(true, null, 30);
        assertEquals(text(R.string.record_error_small), message());
        // Record stays checked while the too-short dialog is up; cancelling unchecks it and leaves
        // it enabled.
        assertTrue(record.isChecked());
        click(BUTTON_NEGATIVE);
        assertTrue(record.isEnabled());
        assertFalse(record.isChecked());
    }

    @Test
    public void recordingAfterASeekLiesInThePast() throws Exception {
        // A 120 s seek followed by 120 s of recording gives the past error.
        record(true, "120", 120);
        assertEquals(text(R.string.record_error_past), message());
    }

    @Test
    public void refusedRecordingToastsTheServersMessage() throws Exception {
        record(true, null, 120);
        // Removing channel 1 from server data before saving makes the server refuse. The toast
        // joins the record title, ". " and the server's message.
        server.data.remove("channel.1");
        click(BUTTON_POSITIVE);
        assertTrue(server.recordings.isEmpty());
        assertEquals(text(R.string.record_title) + ". Unknown channel", toast());
    }
}
