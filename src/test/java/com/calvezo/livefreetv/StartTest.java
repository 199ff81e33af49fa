/*
 * Checks the main screen after start on an 800 × 480 dp landscape mdpi screen, where the list
 * holds nine channels and the info panel shows the version and the API URL. The test draws the
 * window to target/screen.png, then checks that the logo opens AboutActivity. Native graphics mode
 * makes the drawing produce real pixels.
 */
package com.calvezo.livefreetv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvezo.livefreetv.activity.AboutActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

public class StartTest extends AppTest {

    /**
     * Also the README's start: leaves the main screen in target/screen.png.
     */
    @Test
    @Config(qualifiers = "w800dp-h480dp-land-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsChannelsAndVersion() throws Exception {
        start(new Intent());
        ListView list = activity.findViewById(R.id.channels_list);
        assertEquals(9, list.getCount());
        assertEquals("News 24", list.getItemAtPosition(0).toString());
        assertEquals("1.0 (DEV)", ((TextView) activity.findViewById(R.id.videoplayer_information_version)).getText().toString());
        // The bundle field shows the API URL set before start.
        assertEquals("http://127.0.0.1:" + server.getPort(),
                ((TextView) activity.findViewById(R.id.videoplayer_information_bundle)).getText().toString());

        View decor = activity.getWindow().getDecorView();
        // Sized to the decor view, which start has already laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and its target folder must exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // For PNG the quality value is ignored, since the format is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        activity.findViewById(R.id.videoplayer_information_logo).performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
