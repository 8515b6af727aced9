package com.solvito;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.solvito.newer.tiku.login.WelcomeDesActivity;

/**
 * Starts the program: the API stand-in runs (AppTest), the launcher activity declared MAIN/LAUNCHER
 * in the manifest is built, and its first screen is saved as target/start.png.
 * Run: mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {
	@Test
	public void start() throws Exception {
		Activity a = Robolectric.buildActivity(WelcomeDesActivity.class).setup().get();
		View v = a.getWindow().getDecorView();
		// The decor view has been laid out by setup; its size becomes the picture's size. NATIVE
		// graphics mode makes draw produce real pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// the build directory (target/) holds test-classes/com/solvito/Start.class
		File dir = new File(Start.class.getResource("Start.class").toURI()).getParentFile();
		// Three levels up from test-classes/com/solvito is the build directory.
		File out = new File(dir.getParentFile().getParentFile().getParentFile(), "start.png");
		FileOutputStream o = new FileOutputStream(out);
		// PNG is lossless, so the quality value of 100 has no effect.
		b.compress(Bitmap.CompressFormat.PNG, 100, o);
		o.close();
		System.out.println("first screen saved: " + out);
	}
}
