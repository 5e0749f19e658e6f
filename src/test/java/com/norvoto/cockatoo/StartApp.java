/*
 * Renders the started app to a PNG file. The media provider is registered, Sbtabs is built and
 * made visible so that its decor view is laid out at the configured phone size, and that view is
 * drawn into an ARGB bitmap with native graphics. The bitmap is then written to disk and the
 * file's path is printed.
 */
package com.norvoto.cockatoo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaProvider;

/**
 * The start: Robolectric launches Sbtabs as Android's launcher would, on a phone-sized screen, and
 * its window is written to target/sbtabs.png. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // visible() attaches the window, so the decor view has a non-zero width and height for the
        // bitmap.
        Sbtabs sbtabs = Robolectric.buildActivity(Sbtabs.class).setup().visible().get();
        View window = sbtabs.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/sbtabs.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(png.getAbsolutePath());
    }
}
