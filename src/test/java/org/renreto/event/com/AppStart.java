package org.renreto.event.com;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric, its host here: the launcher activity that the manifest names,
 * on the sample events of the file-host stand-in. Writes target/start.png and prints the texts shown.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.startFileHost();
		AppHost.startProvider();
		AppHost.registerCalendar();
		Application app = RuntimeEnvironment.getApplication();
		// The class comes from the manifest's launcher entry, so this follows any change of
		// launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		AppHost.waitForEvents();
		View root = activity.getWindow().getDecorView();
		screenshot(root, "target/start.png");
		printTexts(root);
		System.out.println("Screen written to target/start.png");
	}

	static void screenshot(View root, String path) throws Exception {
		// The size comes from the root after setup() has laid it out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(path);
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	static void printTexts(View view) {
		// Only TextViews that are shown and non-empty print; other groups are walked depth-first.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
		}
	}
}
