/*
 * Opens one web page, named by the intent's extra, in a WebView that fills the screen, with the
 * action bar's up arrow shown.
 */
package tallenix.hosteddealerapp.lincolnfarmsupply.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tallenix.hosteddealerapp.lincolnfarmsupply.baseclasses.TemplateActivity;

/**
 * Shows the page named by the extra "sURL".
 */
public class WebViewActivity extends TemplateActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Built in code, so the activity needs no layout file.
		WebView webView = new WebView(this);
		// Links open in this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("sURL"));
	}
}
