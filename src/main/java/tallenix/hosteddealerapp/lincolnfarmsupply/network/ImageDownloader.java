/*
 * Fills ImageViews with pictures fetched by URL, running one AsyncTask per cache miss on the
 * shared thread pool and keeping finished pictures in a small least-recently-used map. download
 * must run on the UI thread, as executeOnExecutor requires. Since onPostExecute also runs there,
 * lTasks and hardCache are only touched from one thread and need no locking.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads pictures into ImageViews in the background and keeps the most recent ones in memory. The
 * ImageView's tag holds the URL it waits for, so a recycled row never shows an older picture.
 */
public class ImageDownloader {

	private int nHardCacheLimit = 20;
	private final List<BitmapDownloaderTask> lTasks = new ArrayList<BitmapDownloaderTask>();

	// Least recently used pictures are dropped first once the limit is passed.
	private final Map<String, Bitmap> hardCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > nHardCacheLimit;
		}
	};

	public ImageDownloader(Context context) {
	}

	/**
	 * A lowered limit takes effect on the next put, which removes at most one entry.
	 */
	public void setHardCacheLimit(int nLimit) {
		nHardCacheLimit = nLimit;
	}

	public void download(String sURL, ImageView imageView, ProgressBar pb) {
		// Set first so any task still running for this view's previous URL sees the change and
		// leaves the view alone.
		imageView.setTag(sURL);
		Bitmap bitmap = hardCache.get(sURL);
		// Cleared so a recycled view shows no earlier picture while the new one loads.
		imageView.setImageDrawable(null);

		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			pb.setVisibility(View.GONE);
		} else if (sURL == null || sURL.equals("")) {
			// An empty URL means the listing has no picture.
			pb.setVisibility(View.GONE);
		} else {
			BitmapDownloaderTask oTask = new BitmapDownloaderTask(imageView, pb);
			lTasks.add(oTask);
			oTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, sURL);
		}
	}

	public void cancelAllPotentialDownloads() {
		for (BitmapDownloaderTask oTask : lTasks) {
			// Cancelled tasks get onCancelled instead of onPostExecute, so they neither cache a
			// picture nor touch their views.
			oTask.cancel(true);
		}
		lTasks.clear();
	}

	private class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView imageView;
		private final ProgressBar pb;
		private String sURL;

		BitmapDownloaderTask(ImageView imageView, ProgressBar pb) {
			this.imageView = imageView;
			this.pb = pb;
		}

		@Override
		protected void onPreExecute() {
			pb.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			sURL = params[0];
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(sURL).openConnection();
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(15000);
				InputStream is = connection.getInputStream();
				try {
					return BitmapFactory.decodeStream(is);
				} finally {
					is.close();
					connection.disconnect();
				}
			} catch (IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			lTasks.remove(this);
			if (bitmap != null) {
				hardCache.put(sURL, bitmap);
			}
			// The view may have been given another URL meanwhile.
			if (sURL.equals(imageView.getTag())) {
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				// When the tag differs, the progress bar is left alone, because it now serves the
				// view's newer download.
				pb.setVisibility(View.GONE);
			}
		}
	}
}
