package com.velvilix.videomaster.player;

import android.app.Activity;
import android.view.SurfaceView;

import com.velvilix.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaPlayerProxyTest {
    @Test
    public void preparesOnlyOnceTheSurfaceExists() throws Exception {
        Host.prepareDevice(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView surface = new SurfaceView(activity);
        int[] prepared = {0};
        MediaPlayerProxy proxy = new MediaPlayerProxy();
        proxy.setOnPreparedListener(mp -> prepared[0]++);
        proxy.setDisplay(surface.getHolder());
        proxy.setDataSource(new File("stubs/data/content/1001/night-train.mp4").getAbsolutePath());
        proxy.prepareAsync();
        Host.pass(300);
        assertEquals(0, prepared[0]);
        activity.setContentView(surface);
        assertTrue(Host.waitFor(() -> prepared[0] == 1, 2000));
        assertEquals(4, proxy.getState());
        assertEquals(11500, proxy.getDuration());

        proxy.start();
        assertTrue(proxy.isPlaying());
    }
}
