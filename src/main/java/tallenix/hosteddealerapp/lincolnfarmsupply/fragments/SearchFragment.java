/*
 * Collects search criteria for equipment listings (industry, category, manufacturer, model, year
 * range and price range) and hands them to the host activity through SearchFragmentListener. The
 * activity is cast to that listener in onAttach, button wiring happens once the view exists, and
 * category and manufacturer values chosen elsewhere come back through setCategory and
 * setManufacturer. Year and price ranges are picked in dialogs that are built fresh on each button
 * press, and their Save buttons write the range fields and the summary labels. All criteria are
 * saved in onSaveInstanceState, read back in onCreate, and shown again on the buttons and labels
 * in onResume.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Currency;

import tallenix.hosteddealerapp.lincolnfarmsupply.Main;
import tallenix.hosteddealerapp.lincolnfarmsupply.R;

public class SearchFragment extends Fragment
{
	private SearchFragmentListener oSearchFragmentListener;
	/**
	 * Stays TRACTOR unless the industry argument matches one of the industry string resources;
	 * getSelectedIndustry reports it.
	 */
	private Main.IndustryType eIndustry = Main.IndustryType.TRACTOR;

	/**
	 * An empty string means the criterion is not set: onResume, setCategory, setYearText and
	 * setPriceText compare against "" and call methods on these fields, so they are expected to be
	 * non-null.
	 */
	private String sIndustry = "Tractor";
	private String sCategory = "";
	private String sManufacturer = "";
	private String sCategoryID = "";
	private String sEventType = "ForSale";
	private String sYearFrom = "";
	private String sYearTo = "";
	private String sPriceFrom = "";
	private String sPriceTo = "";

	private Button btnCategory;
	private Button btnManufacturer;
	private Dialog dialogYear;
	private Dialog dialogPrice;

	@Override
		public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			return inflater.inflate(R.layout.search, container, false);
		}

	@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			// Was this loaded from a Saved State?
			if (savedInstanceState == null || !savedInstanceState.getBoolean("savedState"))
			{
				// A fresh start needs arguments carrying sIndustry, since the string is compared
				// right away. A value matching no resource leaves eIndustry at its TRACTOR
				// default.
				sIndustry = getArguments().getString("sIndustry");

				// see IndustryType enum
				if (sIndustry.equalsIgnoreCase(getString(R.string.industryTractor)))
				{
					eIndustry = Main.IndustryType.TRACTOR;
				}
				else if (sIndustry.equalsIgnoreCase(getString(R.string.industryMachinery)))
				{
					eIndustry = Main.IndustryType.MACHINERY;
				}
				else if (sIndustry.equalsIgnoreCase(getString(R.string.industryTruck)))
				{
					eIndustry = Main.IndustryType.TRUCK;
				}
				else if (sIndustry.equalsIgnoreCase(getString(R.string.industryTrailer)))
				{
					eIndustry = Main.IndustryType.TRAILER;
				}
				else if (sIndustry.equalsIgnoreCase(getString(R.string.industryAircraft)))
				{
					eIndustry = Main.IndustryType.AIRCRAFT;
				}
			}
			else
			{
				// The restore branch reads every saved criterion, so the fragment comes back with
				// the user's earlier choices instead of argument defaults.
				sCategory = savedInstanceState.getString("sCategory");
				sCategoryID = savedInstanceState.getString("sCategoryID");
				sManufacturer = savedInstanceState.getString("sManufacturer");
				sYearFrom = savedInstanceState.getString("sYearFrom");
				sYearTo = savedInstanceState.getString("sYearTo");
				sPriceFrom = savedInstanceState.getString("sPriceFrom");
				sPriceTo = savedInstanceState.getString("sPriceTo");
				sIndustry = savedInstanceState.getString("sIndustry");
				// The enum is stored by ordinal, so reordering IndustryType would change what a
				// saved state restores to.
				eIndustry = Main.IndustryType.values()[savedInstanceState.getInt("eIndustry")];
			}
		}

	@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			// setupButtons reads getView(), which is only available from this point on, so the
			// wiring is done here rather than in onCreateView.
			setupButtons();
		}

	@Override
		public void onAttach(Activity activity)
		{
			super.onAttach(activity);

			// we check that the fragment's containing activity
			// implements our callback
			try
			{
				oSearchFragmentListener = (SearchFragmentListener) activity;
			}
			catch (ClassCastException e)
			{
				// Any host activity that does not implement SearchFragmentListener fails here on
				// attach instead of on the first button click.
				throw new ClassCastException(activity.toString() + " must implement SearchClickListener");
			}
		}

	/**
	 * Every call passes the fragment's current criteria, with empty strings for those the user has
	 * not set.
	 */
	public interface SearchFragmentListener
	{
		public void OnCategoryButtonClicked(String Industry);
		public void OnManufacturerButtonClicked(String Industry, String EventType, String CategoryID);
		public void OnSearchClicked(String Industry, String EventType, String CategoryID, String Manufacturer, String Model, String YearFrom, String YearTo, String PriceFrom, String PriceTo);
	}

	@Override
		public void onSaveInstanceState(Bundle outState)
		{
			// allows you to look at all your entered values if you navigate away
			outState.putBoolean("savedState", true);

			outState.putString("sCategory", sCategory);
			outState.putString("sCategoryID", sCategoryID);
			outState.putString("sManufacturer", sManufacturer);
			outState.putString("sYearFrom", sYearFrom);
			outState.putString("sYearTo", sYearTo);
			outState.putString("sPriceFrom", sPriceFrom);
			outState.putString("sPriceTo", sPriceTo);
			outState.putString("sIndustry", sIndustry);
			// Saved as an ordinal and read back with values()[...] in onCreate.
			outState.putInt("eIndustry", eIndustry.ordinal());

			super.onSaveInstanceState(outState);
		}

	@Override
		public void onResume()
		{
			super.onResume();

			// allows you to look at all your entered values if you navigate away
			if (!sCategory.equalsIgnoreCase(""))
			{
				btnCategory.setText(sCategory);
			}
			if (!sManufacturer.equalsIgnoreCase(""))
			{
				btnManufacturer.setText(sManufacturer);
			}
			setYearText(sYearFrom, sYearTo);
			setPriceText(sPriceFrom, sPriceTo);
		}

	/**
	 * Stores the category, then clears any chosen manufacturer and resets its button to the
	 * default label, because that manufacturer was picked for the old category ID. The buttons may
	 * still be null before the view exists, but the fields are updated anyway and onResume shows
	 * them.
	 */
	public void setCategory(String sCategory, String sCategoryID)
	{
		this.sCategory = sCategory;
		this.sCategoryID = sCategoryID;

		if (btnCategory != null)
		{
			btnCategory.setText(sCategory);
		}

		if(!sManufacturer.equalsIgnoreCase(""))
		{
			if (btnManufacturer != null)
			{
				btnManufacturer.setText(getString(R.string.MfgButtonText));
			}
			sManufacturer = "";
		}
	}

	public void setManufacturer(String sManufacturer)
	{
		this.sManufacturer = sManufacturer;

		if (btnManufacturer != null)
		{
			btnManufacturer.setText(sManufacturer);
		}
	}

	private void setupButtons()
	{
		final View view = getView();
		if (view != null)
		{
			btnCategory = (Button) view.findViewById(R.id.btnCategory);
			btnManufacturer = (Button) view.findViewById(R.id.btnManufacturer);
			Button btnSearch = (Button) view.findViewById(R.id.btnSearch);

			View.OnClickListener oClickListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The search, category and manufacturer buttons share one listener, which
					// tells them apart by view id.
					switch(v.getId())
					{
						case R.id.btnSearch:
							{
								// Get Model to pass to search method.
								EditText etModel = (EditText) view.findViewById(R.id.etModel);
								// Searches always use the "ForSale" event type, which is also the
								// value the manufacturer request receives.
								sEventType = "ForSale";
								oSearchFragmentListener.OnSearchClicked(sIndustry, sEventType, sCategoryID, sManufacturer, etModel.getText().toString(), sYearFrom, sYearTo, sPriceFrom, sPriceTo);
								break;
							}
						case R.id.btnCategory:
							{
								oSearchFragmentListener.OnCategoryButtonClicked(sIndustry);
								break;
							}
						case R.id.btnManufacturer:
							{
								oSearchFragmentListener.OnManufacturerButtonClicked(sIndustry, sEventType, sCategoryID);
								break;
							}
					}
				}
			};
			btnSearch.setOnClickListener(oClickListener);
			btnCategory.setOnClickListener(oClickListener);
			btnManufacturer.setOnClickListener(oClickListener);

			final Button btnYearRange = (Button) view.findViewById(R.id.btnYearRange);
			btnYearRange.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						setupYearDialog();
						dialogYear.show();
					}
				});

			final Button btnPriceRange = (Button) view.findViewById(R.id.btnPriceRange);
			btnPriceRange.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						setupPriceDialog();
						dialogPrice.show();
					}
				});
		}
	}

	public void setupYearDialog()
	{
		// Each year bar shows the year tag + progress, where the tag holds the starting year. With
		// the offset 1970, progress 0 shows 1970 and the top of the bar shows the year after the
		// current one.
		final int nOffSet = 1970;

		dialogYear = new Dialog(getActivity());
		dialogYear.setContentView(R.layout.select_year_range_dialog);
		dialogYear.setTitle("Select a year range.");

		final SeekBar sbFrom = (SeekBar)dialogYear.findViewById(R.id.sbFrom);
		// The tag carries the starting year to the shared change listener, so Show older can move
		// the range without replacing the listener.
		sbFrom.setTag(Integer.valueOf(nOffSet));
		final SeekBar sbTo = (SeekBar)dialogYear.findViewById(R.id.sbTo);
		sbTo.setTag(Integer.valueOf(nOffSet));

		sbFrom.setMax(Calendar.getInstance().get(Calendar.YEAR)+1-nOffSet);
		sbTo.setMax(Calendar.getInstance().get(Calendar.YEAR)+1-nOffSet);

		final TextView tvDisplayYearFrom = (TextView)dialogYear.findViewById(R.id.tvDisplayYearFrom);
		final TextView tvDisplayYearTo = (TextView)dialogYear.findViewById(R.id.tvDisplayYearTo);

		Button btnShowOlder = (Button)dialogYear.findViewById(R.id.btnShowOlder);
		Button btnClear = (Button)dialogYear.findViewById(R.id.btnClear);
		Button btnSave = (Button)dialogYear.findViewById(R.id.btnSave);

		View.OnClickListener oClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				switch(v.getId())
				{
					case R.id.btnShowOlder:
						// Widens both bars to start at 1900 and resets them to progress 0. The
						// labels are set to "1900" directly so that they match the new offset even
						// when the bars were already at 0 and no progress change is reported.
						sbFrom.setMax(Calendar.getInstance().get(Calendar.YEAR)+1-1900);
						sbTo.setMax(Calendar.getInstance().get(Calendar.YEAR)+1-1900);
						sbTo.setTag(Integer.valueOf(1900));
						sbFrom.setTag(Integer.valueOf(1900));
						sbFrom.setProgress(0);
						sbTo.setProgress(0);
						tvDisplayYearFrom.setText("1900");
						tvDisplayYearTo.setText("1900");
						break;
					case R.id.btnSave:
						// Save copies the displayed label text, not the bar positions, into the
						// year fields.
						sYearFrom = tvDisplayYearFrom.getText().toString();
						sYearTo = tvDisplayYearTo.getText().toString();
						setYearText(sYearFrom, sYearTo);
						dialogYear.dismiss();
						break;
					case R.id.btnClear:
						sYearFrom = "";
						sYearTo = "";
						setYearText("","");
						dialogYear.dismiss();
						break;
				}
			}
		};

		btnShowOlder.setOnClickListener(oClickListener);
		btnClear.setOnClickListener(oClickListener);
		btnSave.setOnClickListener(oClickListener);

		SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (seekBar.getId() == R.id.sbFrom)
				{
					tvDisplayYearFrom.setText(String.valueOf(((Integer)seekBar.getTag()).intValue() + progress));
				}
				else if (seekBar.getId() == R.id.sbTo)
				{
					tvDisplayYearTo.setText(String.valueOf(((Integer)seekBar.getTag()).intValue() + progress));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};

		sbFrom.setOnSeekBarChangeListener(sbChangeListener);
		sbTo.setOnSeekBarChangeListener(sbChangeListener);
	}

	public void setupPriceDialog()
	{
		dialogPrice = new Dialog(getActivity());
		dialogPrice.setContentView(R.layout.select_price_range_dialog);
		dialogPrice.setTitle("Select a price range.");

		final SeekBar sbFrom = (SeekBar)dialogPrice.findViewById(R.id.sbFrom);
		final SeekBar sbTo = (SeekBar)dialogPrice.findViewById(R.id.sbTo);
		// Price bars count in thousands, so progress 150 shows $150,000.
		sbFrom.setMax(150); //The default should be a 150K or less, there is a button to add more
		sbTo.setMax(150);

		final TextView tvDisplayPriceFrom = (TextView)dialogPrice.findViewById(R.id.tvDisplayPriceFrom);
		tvDisplayPriceFrom.setText("$0");
		final TextView tvDisplayPriceTo = (TextView)dialogPrice.findViewById(R.id.tvDisplayPriceTo);
		tvDisplayPriceTo.setText("$0");

		Button btnClear = (Button)dialogPrice.findViewById(R.id.btnClear);
		Button btnSave = (Button)dialogPrice.findViewById(R.id.btnSave);
		Button btnIncrease = (Button)dialogPrice.findViewById(R.id.btnIncrease);

		View.OnClickListener oClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
					case R.id.btnIncrease:
						// Each press raises both maxima by 100, that is by $100,000. For example,
						// one press lifts 150 to 250 ($250,000), and both bars and labels go back
						// to $0.
						sbFrom.setMax(sbFrom.getMax() + 100);
						sbTo.setMax(sbTo.getMax() + 100);
						sbFrom.setProgress(0);
						sbTo.setProgress(0);
						tvDisplayPriceFrom.setText("$0");
						tvDisplayPriceTo.setText("$0");
						break;
					case R.id.btnSave:
						sPriceFrom = tvDisplayPriceFrom.getText().toString();
						sPriceTo = tvDisplayPriceTo.getText().toString();
						// The summary label gets the formatted text before the fields are stripped
						// to digits for the search. For example, "$25,000" is shown, while "25000"
						// is kept in sPriceFrom.
						setPriceText(sPriceFrom, sPriceTo);
						sPriceFrom = sPriceFrom.replaceAll("[^0-9]", "");
						sPriceTo = sPriceTo.replaceAll("[^0-9]", "");
						dialogPrice.dismiss();
						break;
					case R.id.btnClear:
						sPriceFrom = "";
						sPriceTo = "";
						setPriceText("","");
						dialogPrice.dismiss();
						break;
				}
			}
		};

		btnClear.setOnClickListener(oClickListener);
		btnSave.setOnClickListener(oClickListener);
		btnIncrease.setOnClickListener(oClickListener);

		// Formats in the device locale's currency style but with USD and no fraction digits. For
		// example, progress 25 becomes 25000 and is shown as "$25,000" in a US locale.
		final NumberFormat nf = NumberFormat.getCurrencyInstance();
		Currency newCurrency = Currency.getInstance("USD"); // TODO Check that this will do the configured language.
		nf.setCurrency(newCurrency);
		nf.setMaximumFractionDigits(0);

		SeekBar.OnSeekBarChangeListener sbChangeListener = new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				if (seekBar.getId() == R.id.sbFrom)
				{
					// progress * 1000 turns the bar position into dollars before it is formatted.
					tvDisplayPriceFrom.setText(nf.format(progress * 1000));
				}
				else if (seekBar.getId() == R.id.sbTo)
				{
					tvDisplayPriceTo.setText(nf.format(progress * 1000));
				}
			}

			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}
		};

		sbFrom.setOnSeekBarChangeListener(sbChangeListener);
		sbTo.setOnSeekBarChangeListener(sbChangeListener);
	}

	/**
	 * Needs the fragment's view. An empty start year clears the label, and only the start year is
	 * checked for this.
	 */
	private void setYearText(String sYearFrom, String sYearTo)
	{
		TextView tvYears = (TextView)getView().findViewById(R.id.tvYears);

		if (sYearFrom.equalsIgnoreCase(""))
		{
			tvYears.setText("");
		}
		else
		{
			tvYears.setText(sYearFrom + " - " + sYearTo);
		}
	}

	private void setPriceText(String sPriceFrom, String sPriceTo)
	{
		TextView tvPrices = (TextView)getView().findViewById(R.id.tvPrices);

		// As with years, only the start of the range decides whether the price label is shown or
		// cleared.
		if (sPriceFrom.equalsIgnoreCase(""))
		{
			tvPrices.setText("");
		}
		else
		{
			tvPrices.setText(sPriceFrom + " - " + sPriceTo);
		}
	}

	/**
	 * Lets the host find out which IndustryType this search was set up for.
	 */
	public Main.IndustryType getSelectedIndustry()
	{
		return eIndustry;
	}
}
