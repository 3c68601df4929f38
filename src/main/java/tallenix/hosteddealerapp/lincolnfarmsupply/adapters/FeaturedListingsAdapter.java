/*
 * Binds featured Listing objects to item views showing a photo, manufacturer, year, price and
 * location. Rows are recycled through a ViewHolder stored in each view's tag. Photos load through
 * one ImageDownloader per adapter, which also drives each row's progress bar. Blank, zero and
 * missing values are turned into empty text, and a price that cannot be formatted falls back to
 * the call string.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Utils;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.ImageDownloader;

/**
 * Adapter for displaying Featured Listings in the Featured Listings View
 */
public class FeaturedListingsAdapter extends BaseAdapter {

	private List<Listing> appListings;

	private Context context;

	private Listing appListing;

	private ImageDownloader imageLoader;

	private String sCurrencyCode;

	public FeaturedListingsAdapter(List<Listing> appListings, Context context) {
		this.appListings = appListings;
		this.context = context;
		imageLoader = new ImageDownloader(context);
		// Caps this adapter's own downloader's hard cache at 40; other adapters build separate
		// downloaders.
		imageLoader.setHardCacheLimit(40);

	}

	@Override
	public int getCount() {
		return appListings.size();
	}

	public Listing getItem(int position) {
		return appListings.get(position);
	}

	public long getItemId(int position) {
		// Every row reports id 0, whatever its position.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Child views are looked up only when a row is first inflated. Recycled rows bring their
		// ViewHolder in the tag, so the setTag call below is what makes reuse work.
		if (convertView == null) {

			convertView = LayoutInflater.from(context)
					.inflate(R.layout.featuredlistingitem, parent, false);

			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView
					.findViewById(R.id.ivListing);
			holder.tvMakeModel = (TextView) convertView
					.findViewById(R.id.tvManufacturer);
			holder.tvYear = (TextView) convertView.findViewById(R.id.tvYear);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.tvLocation);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// appListing is a field that is overwritten on each bind, so it holds only the listing
		// bound most recently.
		appListing = appListings.get(position);

		imageLoader.download(appListing.MainPhotoURL, holder.ivImage,
				holder.pb);

		String sMan = appListing.Manufacturer;
		// A missing manufacturer, or the literal text null in any case, shows as blank.
		if (sMan == null || sMan.equalsIgnoreCase("null")) {
			sMan = "";
		}
		holder.tvMakeModel.setText(sMan);
		// Year 0 stands for no year and shows blank; otherwise the number is shown, so 2012 gives
		// "2012".
		holder.tvYear
				.setText(appListing.Year == 0 ? "" : "" + appListing.Year);

		// The currency code is read again from resources on every bind.
		sCurrencyCode = context.getResources().getString(R.string.currency);

		String sPrice = Utils.formatPrice(appListing.Price, sCurrencyCode);
		// When formatPrice returns null, the localized call string is shown in place of a price.
		if(sPrice == null) {
			sPrice = context.getResources().getString(R.string.call);
		}
		holder.tvPrice.setText(sPrice);

		// City and state are joined with a comma, so Lincoln and NE give "Lincoln, NE". A null or
		// empty city with NE gives just "NE", and a null city and state give an empty label.
		String sLocation = "";
		if (appListing.City != null) {
			sLocation = appListing.City;
		}
		if (appListing.State != null) {
			if (sLocation.equalsIgnoreCase("")) {
				sLocation = appListing.State;
			} else {
				sLocation = sLocation + ", " + appListing.State;
			}
		}
		holder.tvLocation.setText(sLocation);
		return convertView;
	}

	static class ViewHolder {
		ImageView ivImage;
		TextView tvMakeModel;
		TextView tvYear;
		TextView tvPrice;
		TextView tvLocation;
		ProgressBar pb;
	}
}
