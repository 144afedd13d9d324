package com.ralvivio.xzyd;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the stand-in servers and points the settings at them, launches each
 * LAUNCHER activity of the manifest under Robolectric, prints the texts of its screen and draws it to
 * target/start/<Activity>.png. Not run by the test command:
 * mvn -q test -Dtest=StartRunner
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	/**
	 * NATIVE graphics mode makes draw produce real pixels for the PNGs.
	 */
	@Test
	public void start() throws Exception {
		StandIns.start();
		System.out.println("app backend stand-in: " + System.getProperty("xzyd.server") + "\npayment gateway stand-in: "
				+ com.welsalia.plugin.constants.Constants.mobilePayUrl + "\nFace++ stand-in: "
				+ com.ralvivio.xzyd.faceplusplus.Util.API_HOST);
		// This lists every activity whose manifest filter has MAIN and LAUNCHER.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> activities = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launcher, 0);
		File dir = new File("target/start");
		dir.mkdirs();
		for (ResolveInfo info : activities) {
			// A listed class that is not an Activity fails here with ClassCastException.
			Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type).setup().get();
			View screen = activity.getWindow().getDecorView();
			System.out.println("== " + type.getSimpleName() + "\n" + Screens.texts(screen));
			// The size comes from the layout after setup; a zero width or height makes
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			// Each run overwrites target/start/<Activity>.png.
			FileOutputStream out = new FileOutputStream(new File(dir, type.getSimpleName() + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}
}
