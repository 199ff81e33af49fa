/*
 * Tests what follows picking a channel from the list. They cover the stream URL chosen by the
 * saved quality, seeking, cancelling the progress dialog while the server is held back, an unknown
 * channel, a stream error, reporting a broken channel and the debug long press. Each test starts
 * MainActivity with an empty intent and drives it through the AppTest helpers.
 */
package com.calvezo.livefreetv;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.calvezo.livefreetv.api.API;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;

public class ChannelInfoTest extends AppTest {

    @Test
    public void pickedChannelPlaysBySavedQualityAndSeeks() throws Exception {
        start(new Intent());
        pick(1);
        assertEquals("/live/1/low.m3u8?t=1", playing());
        assertTrue(activity.mSeekAction.isVisible());

        // With the saved quality switched to high, picking the same channel again plays its high
        // stream instead of the low one.
        API.getInstance().getSetting().setCurrentQuality(true);
        pick(1);
        assertEquals("/live/1/high.m3u8?t=1", playing());
        seek("120");
        // The seek offset is added to the playing URL as an offset parameter.
        assertEquals("/live/1/high.m3u8?t=1&offset=120", playing());
    }

    @Test
    @Config(qualifiers = "large")
    public void cancellingTheProgressDialogReturnsToTheInfoPanel() throws Exception {
        start(new Intent());
        pick(1);
        // On a large screen the info panel is hidden while a channel plays.
        assertEquals(View.GONE, visibility(R.id.videoplayer_information));
        CountDownLatch serverAnswers = new CountDownLatch(1);
        // The pool has one thread, so this waiting task keeps the next channel request queued
        // behind it until countDown. Its interrupt is ignored because shutdownNow may cause it.
        pool.execute(() -> {
            try {
                serverAnswers.await();
            } catch (InterruptedException e) {
            }
        });
        // tap rather than pick, since settle would wait on the held pool while the progress dialog
        // is showing.
        tap(2);
        dialog().getButton(BUTTON_NEGATIVE).performClick();
        // The cancel is handled before the server's reply is released, so the reply arrives late
        // and must not start playback.
        shadowOf(getMainLooper()).idle();
        serverAnswers.countDown();
        settle();
        assertNull(playing());
        assertEquals(View.VISIBLE, visibility(R.id.videoplayer_information));
    }

    @Test
    public void unknownChannelShowsTheNoInfoDialog() throws Exception {
        start(new Intent());
        // Channel 9 has no info on the server, which yields the no-info dialog.
        pick(9);
        assertEquals(text(R.string.api_error_nochannelinfo_message), message());
        AlertDialog first = dialog();
        click(BUTTON_POSITIVE);
        // The positive button leads to a different dialog, whose negative button closes the
        // player.
        assertNotSame(first, dialog());
        click(BUTTON_NEGATIVE);
        assertEquals(View.GONE, visibility(R.id.videoplayer_holder));
    }

    @Test
    public void streamErrorShowsItsDialogAfterTheSavedChannelsFirstError() throws Exception {
        start(new Intent());
        pick(7);
        // The first pick of channel 7 shows no dialog; only picking it again gives the wrong
        // stream type dialog.
        assertNull(dialog());
        pick(7);
        assertEquals(text(R.string.videoplayer_streamerror_wrongsteamtype), message());
    }

    @Test
    public void playerErrorReportsTheBrokenChannel() throws Exception {
        start(new Intent());
        pick(1);
        // Calls the error listener directly to simulate a playback failure.
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // The reporting toast shows at once, before settle; once the report request has finished,
        // the server holds channel 1 at low quality and the toast reads reported.
        assertEquals(text(R.string.videoplayer_broken_channel_reporting), toast());
        settle();
        assertEquals("1", server.brokenReports.get(0).get("id"));
        assertEquals("low", server.brokenReports.get(0).get("quality"));
        assertEquals(text(R.string.videoplayer_broken_channel_reported), toast());
    }

    @Test
    public void debugLongPressCopiesTheStreamUrl() throws Exception {
        start(new Intent());
        ListView list = activity.findViewById(R.id.channels_list);
        // Long press on row 0, channel 1; the full URL including host and port is copied and
        // nothing starts playing.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        settle();
        assertEquals(text(R.string.debug_copy_channel_info_ok), toast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1:" + server.getPort() + "/live/1/low.m3u8?t=1",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(playing());
    }
}
