/*
 * Binds Listing objects to two-line rows with a thumbnail, make and model, year, price and
 * location. Rows are recycled through a ViewHolder kept in the view's tag. The thumbnail URL is
 * derived from the main photo URL and loaded through this adapter's ImageDownloader. Prices are
 * either shown as given or formatted as currency using a code read once at construction. Location
 * parts that are present are joined into one label.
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

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

import tallenix.hosteddealerapp.lincolnfarmsupply.R;
import tallenix.hosteddealerapp.lincolnfarmsupply.classes.Listing;
import tallenix.hosteddealerapp.lincolnfarmsupply.network.ImageDownloader;

/**
 * Adapter for displaying Listings in the Listings List View
 */
public class ListingsAdapter extends BaseAdapter {

	private List<Listing> appListings;

	/**
	 * The field is public, so code outside the adapter can reach this instance's downloader
	 * directly.
	 */
	public ImageDownloader imageLoader;

	private Context context;

	private Listing appListing;

	private String sCurrencyCode;

	public ListingsAdapter(List<Listing> appListings, Context context) {
		this.appListings = appListings;
		this.context = context;
		this.imageLoader = new ImageDownloader(context);
		// The code is read once here and used for every bind. Currency.getInstance in getView
		// throws IllegalArgumentException if it is not a valid ISO 4217 code.
		sCurrencyCode = context.getString(R.string.currency);
	}

	@Override
	public int getCount() {
		return appListings.size();
	}

	public Listing getItem(int position) {
		return appListings.get(position);
	}

	public long getItemId(int position) {
		// Rows report the listing's own id rather than the position.
		return appListings.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Child views are looked up only for a new row; recycled rows bring their ViewHolder in
		// the tag set below.
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.doublerowandimage, parent, false);

			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.icon);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.ListingLocation);
			holder.tvMakeModel = (TextView) convertView
					.findViewById(R.id.ListingMakeModel);
			holder.tvYear = (TextView) convertView
					.findViewById(R.id.ListingYear);
			holder.tvPrice = (TextView) convertView
					.findViewById(R.id.ListingPrice);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);

			convertView.setTag(holder); 

		} else
			holder = (ViewHolder) convertView.getTag();

		appListing = appListings.get(position);

		// The thumbnail URL is the main photo URL with every "fullsize" replaced by "thumb", so
		// .../fullsize/1.jpg becomes .../thumb/1.jpg. That URL is stored as the image view's tag
		// before the download starts.
		holder.ivImage.setTag(appListing.getMainPhotoURL().replace("fullsize",
				"thumb"));

		imageLoader.download(appListing.getMainPhotoURL().replace("fullsize",
				"thumb"), holder.ivImage, holder.pb);

		// Manufacturer and model are joined with a single space.
		holder.tvMakeModel.setText(appListing.getManufacturer() + " "
				+ appListing.getModel());

		// Year 0 stands for no year and shows blank.
		if (appListing.getYear() == 0) {
			holder.tvYear.setText("");
		} else {
			holder.tvYear.setText(Integer.toString(appListing.getYear()));
		}

		// A price containing CALL, matched case-sensitively, is shown unchanged. Any other price
		// must parse as a number, or Double.parseDouble throws NumberFormatException.
		if ((appListing.getPrice().contains("CALL"))) {

			holder.tvPrice
					.setText(appListing.getPrice());

		} else {
			// Formatting uses the default locale with the currency overridden, and whole amounts
			// drop their cents. In a US locale with USD, "12500" gives "$12,500".
			NumberFormat nf = NumberFormat.getCurrencyInstance();
			Currency newCurrency = Currency.getInstance(sCurrencyCode);
			nf.setCurrency(newCurrency);
			Double dblPrice = Double.parseDouble(appListing.getPrice());
			// A fractional price such as 12500.5 keeps the default fraction digits and gives
			// "$12,500.50" in the same US setting.
			if (dblPrice % 1 == 0) {
				nf.setMaximumFractionDigits(0);
			}
			String formattedValue = nf.format(dblPrice);

			holder.tvPrice
					.setText(formattedValue);
		}
		String sCity = appListing.getCity();
		String sState = appListing.getState();
		String sCountry = appListing.getCountry();
		String sLocation = "";

		// City and state are joined with a comma, and the country follows after a space. Lincoln,
		// NE and USA give "Lincoln, NE USA", and a country alone gives "USA". Each part is left
		// out when it is empty.
		if (!sCity.equalsIgnoreCase(""))
			sLocation = sCity;
		if (!sState.equalsIgnoreCase("")) {
			if (sLocation.equalsIgnoreCase("")) {
				sLocation = sState;
			} else {
				sLocation += ", " + sState;
			}
		}

		if (!sCountry.equalsIgnoreCase("")) {
			if (sLocation.equalsIgnoreCase("")) {
				sLocation = sCountry;
			} else {
				sLocation += " " + sCountry;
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
