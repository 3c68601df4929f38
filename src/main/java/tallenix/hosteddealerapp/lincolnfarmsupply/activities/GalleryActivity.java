/*
 * Fills the whole screen with a Gallery built in code, whose ImageAdapter gets the listing's
 * picture URLs from the intent. The adapter is kept in a field so its downloads can be stopped
 * when the activity is destroyed.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.os.Bundle;
import android.widget.Gallery;

import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.adapters.ImageAdapter;
import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;

/**
 * Shows every picture of a listing, from the extra "lPhotoList", in a Gallery.
 */
public class GalleryActivity extends TemplateActivity {

	private ImageAdapter oImageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// A missing extra gives null, which is handed to ImageAdapter as is.
		List<String> lPictures = getIntent().getStringArrayListExtra("lPhotoList");
		oImageAdapter = new ImageAdapter(lPictures, this);

		Gallery gallery = new Gallery(this);
		gallery.setAdapter(oImageAdapter);
		setContentView(gallery);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Downloads still running are not needed once the screen is gone.
		oImageAdapter.cancelAll();
	}
}
