package tallenix.hosteddealerapp.lincolnfarmsupply.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static tallenix.hosteddealerapp.lincolnfarmsupply.Screens.waitFor;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import listingsservice.ListingsService;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	private static final String PHOTO = "http://www.farm-listings.example/photos/fullsize/";
	private Activity activity;

	@Before
	public void startService() throws Exception {
		ListingsService.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private int colour(ImageView imageView) {
		return ((BitmapDrawable) imageView.getDrawable()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void aReusedViewShowsOnlyItsLatestPictureAndCachedPicturesShowAtOnce() {
		ImageDownloader downloader = new ImageDownloader(activity);
		final ImageView reused = new ImageView(activity);
		final ProgressBar pb = new ProgressBar(activity);
		downloader.download(PHOTO + "1003-1.png", reused, pb);
		downloader.download(PHOTO + "1003-2.png", reused, pb);
		waitFor(() -> pb.getVisibility() == View.GONE && reused.getDrawable() != null);

		final ImageView other = new ImageView(activity);
		final ProgressBar otherPb = new ProgressBar(activity);
		new ImageDownloader(activity).download(PHOTO + "1003-2.png", other, otherPb);
		waitFor(() -> otherPb.getVisibility() == View.GONE && other.getDrawable() != null);
		assertEquals(colour(other), colour(reused));

		// the first download ending late does not overwrite the second
		waitFor(() -> { Thread.sleep(200); return true; });
		assertEquals(colour(other), colour(reused));

		ImageView cached = new ImageView(activity);
		downloader.download(PHOTO + "1003-2.png", cached, new ProgressBar(activity));
		assertEquals(colour(other), colour(cached));

		// a listing without photos has an empty URL: no picture and no spinner
		ProgressBar noPhotoPb = new ProgressBar(activity);
		ImageView noPhoto = new ImageView(activity);
		downloader.download("", noPhoto, noPhotoPb);
		assertNull(noPhoto.getDrawable());
		assertEquals(View.GONE, noPhotoPb.getVisibility());
	}
}
