package tallenix.hosteddealerapp.lincolnfarmsupply;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import listingsservice.ListingsService;

/**
 * The start, not a test: starts the listings service stand-in, then opens the app as its launcher
 * does, in Robolectric. Run by the README's start command; it saves target/main-screen.png and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ListingsService.start();
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Settled once the featured gallery and the category buttons have come in.
		Screens.waitFor(() -> ((Gallery) main.findViewById(R.id.gallery)).getCount() > 0
				&& ((ViewGroup) main.findViewById(R.id.llCategories)).getChildCount() > 1);
		Thread.sleep(500);
		Screens.waitFor(() -> true);

		View decor = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		System.out.println("== The app's first screen, saved as " + png.getAbsolutePath() + ", shows:");
		for (String text : Screens.texts(decor)) {
			System.out.println("  " + text);
		}
	}
}
