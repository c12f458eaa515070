/*
 * Hosts a WebView inside the shared dialog shell, with a title and one button. loadUrl first
 * checks for a null URL and for network availability, and reports either case through the optional
 * listener instead of loading. Once a page loads, links stay inside the same view, and a loading
 * indicator shows from page start to page finish.
 */
package com.elvivio.boluojie.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvivio.boluojie.GenericDialog;
import com.elvivio.boluojie.R;
import com.elvivio.boluojie.utils.NetworkUtils;

/**
 * @description: 封装一个带有WebView的对话框
 * 
 */

public class WebDialog extends GenericDialog {

	private Context context;
	private WebView webView;
	private View loadingIndicator;
	private WebDialogListener listener;

	public WebDialog(Context context) {
		super(context, 0);
		this.context = context;
		setContentLayout(R.layout.include_dialog_web);

		loadingIndicator = findViewById(R.id.dialog_web_loading_indicator);
		webView = (WebView) findViewById(R.id.dialog_web_webview);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link inside this
				// dialog's WebView.
				webView.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showLoading();
			}

			private void showLoading() {
				loadingIndicator.setVisibility(View.VISIBLE);
			}

			private void hideLoading() {
				loadingIndicator.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				hideLoading();
			}

		});
	}

	public void setTitleAndButton(CharSequence title, CharSequence btnTitle,
			DialogInterface.OnClickListener listener) {
		super.setTitle(title);
		// Title and single button are set together; the button uses the base class's first slot.
		super.setFirstButton(btnTitle, listener);
	}

	public void loadUrl(String url) {
		if (null == url) {
			// With no listener set, these cases are dropped silently.
			if (listener != null) {
				listener.onEmptyUrl();
			}
		} else {
			// Uses the context kept from the constructor; with no network, the page is not loaded
			// at all.
			boolean available = NetworkUtils.isNetworkAvailable(context);
			if (!available) {
				if (listener != null) {
					listener.onNoNetwork();
				}
			} else {
				webView.loadUrl(url);
				webView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			}
		}
	}

	public void setListener(WebDialogListener listener) {
		this.listener = listener;
	}

	public interface WebDialogListener {
		void onEmptyUrl();

		void onNoNetwork();
	}
}
