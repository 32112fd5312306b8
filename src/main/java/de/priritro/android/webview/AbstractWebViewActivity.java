/*
 * Base activity for WebView screens. It keeps a stack of WebViews whose last entry is the current
 * one, falling back to mWebView when the stack is empty. It turns JavaScript and pre-Lollipop
 * cookie syncing off on pause and back on on resume, and saves and restores WebView state. It also
 * writes app cookies for the base URL, shows a retry dialog with a local error page when a load
 * fails, and sends the back key to WebView history. Subclasses must assign mLoadingBar and
 * mProgressBar before the loading methods run, and must implement the two page-impression hooks.
 */
package de.priritro.android.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import de.priritro.android.Marktjagd;
import de.priritro.android.R;
import de.priritro.android.activity.NavigationDrawerActivity;
import de.priritro.android.misc.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

abstract class AbstractWebViewActivity extends NavigationDrawerActivity {

	/**
	 * Not assigned in this class; a subclass must set it, because enableLoadingBar dereferences it
	 * directly.
	 */
	LinearLayout mLoadingBar;

	public final String CIM_NAV_TITLE = "cim_navtitle";

	String mStaticTitle;

	WebView mWebView;

	ProgressBar mProgressBar;

	Activity activity;
	ViewGroup wrapper;

	String url;

	String productTitle;

	String handlerUrl;

	String cookieValue;

	CookieManager cookieManager;

	String pi;

	String pins;

	String c;

	String initialPageToLoad;

	String searchString;

	String initialHtml;

	private Map<String, String> buttonSet = new HashMap<String, String>();

	/**
	 * Stack of pushed WebViews; the last element is the current one. It is created in onCreate, so
	 * currentWebView must not run before onCreate.
	 */
	ArrayList<WebView> loadedWebViews;

	boolean addLocation;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On pre-Lollipop devices the CookieSyncManager singleton must exist before onPause,
		// onResume and createCookie call getInstance(); from Lollipop on, CookieManager persists
		// cookies itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.createInstance(this);
		}
		loadedWebViews = new ArrayList<WebView>();
	}

	@Override
	protected void onStart() {
		super.onStart();
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
	}

	@Override
	protected void onPause() {
		// Stops cookie syncing and switches JavaScript off for the current WebView only; onResume
		// reverses both steps in the opposite order.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().stopSync();
		}
		WebView webview = currentWebView();
		if (webview != null) {
			webview.getSettings().setJavaScriptEnabled(false);
		}

		super.onPause();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onResume() {
		super.onResume();

		WebView webview = currentWebView();
		if (webview != null) {
			webview.getSettings().setJavaScriptEnabled(true);
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().startSync();
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores into the view with id web_view from the layout rather than into
		// currentWebView(); nothing happens if the layout has no such view.
		if (savedInstanceState != null) {
			WebView webview = (WebView) findViewById(R.id.web_view);
			if (webview != null) {
				webview.restoreState(savedInstanceState);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		WebView webview = currentWebView();
		if (webview != null) {
			// WebView state and the "result_active" flag share the same bundle as the framework
			// state saved by super.
			webview.saveState(outState);
		}
		outState.putBoolean("result_active", true);
	}

	public void enableLoadingBar(boolean enable) {
		if (enable) {
			mLoadingBar.setVisibility(View.VISIBLE);
		} else {
			mLoadingBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only on currentWebView(), so call it after a new WebView has been pushed onto
	 * loadedWebViews.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void initWebViewSettings() {
		WebView webview = currentWebView();

		if (webview != null) {

			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);

			webSettings.setDomStorageEnabled(true);
		}
	}


	/**
	 * get the current webview (the top of the stack of rather the default webview if stack is empty)
	 *
	 * @return the current webview or null if no webview was inflated
	 */
	@Nullable
	protected WebView currentWebView() {
		// Example: with [A, B] loaded this returns B; with an empty list it returns mWebView,
		// which may itself be null.
		return !loadedWebViews.isEmpty() ? loadedWebViews.get(loadedWebViews.size() - 1) : mWebView;
	}

	protected void createCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		Map<String, String> currentCookieValues = AppSettings.getInstance().currentCookieValues();
		Map<String, String> locationCookieValues = AppSettings.getInstance().locationCookieValues();

		// Location values overwrite current values that share a key.
		currentCookieValues.putAll(locationCookieValues);

		String baseUrl = AppSettings.getInstance().getBaseUrl();

		for (Map.Entry<String, String> cookieEntry : currentCookieValues.entrySet()) {
			String cookieKey = cookieEntry.getKey();
			String cookieValue = cookieEntry.getValue();
			// Each entry is set as a raw "key=value" cookie for the base URL, e.g. key "a" and
			// value "1" give "a=1"; values are not encoded.
			cookieManager.setCookie(baseUrl, cookieKey + "=" + cookieValue);
		}

		// Persists the cookies right away: pre-Lollipop through CookieSyncManager, later through
		// flush().
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CookieSyncManager.getInstance().sync();
		} else {
			cookieManager.flush();
		}
	}

	protected WebChromeClient priritroWebChromeClient() {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView progress runs 0–100 and window progress runs 0–10000, so 42 becomes
				// 4200; the progress bar gets the raw 42.
				AbstractWebViewActivity.this.setProgress(newProgress * 100);
				setLoadingProgress(newProgress);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				Timber.d("%s -- From line %s of %s", cm.message(), cm.lineNumber(), cm.sourceId());
				// Returning true marks the console message as handled after it is logged.
				return true;
			}
		};
	}


	protected void setLoadingProgress(int value) {
		mProgressBar.setProgress(value);
	}


	/**
	 * open given URL in the target browser
	 */
	public void openBrowser(String url) {
		// Any failure to start the viewer, such as no app handling the URI, is shown as a toast
		// instead of being thrown.
		try {
			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(myIntent);
		} catch (Exception e) {
			Toast toast = Marktjagd.getContext().getToast();
			toast.setText(getString(R.string.webview_cant_open_webpage));
			toast.show();
		}
	}


	public void handlePageLoadingError(String failingUrl, int errorCode) {
		// Keeps the failing URL so that "try again" in reloadPage reloads exactly that page.
		url = failingUrl;

		Timber.w("Error while loading url: Code: " + errorCode);
		try {
			AlertDialog alert = new AlertDialog.Builder(this).create();
			alert.setTitle(getString(R.string.webview_msg_cant_load_web_view_title));
			alert.setMessage(getString(R.string.webview_msg_cant_load_web_view_text_non_500));
			alert.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.webview_label_try_again),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							reloadPage();
						}
					});

			alert.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							AbstractWebViewActivity.this.finish();
						}
					});

			// Shows the dialog first, then replaces the current page with a local error page;
			// Cancel finishes the activity. Any exception while building or showing the dialog is
			// only logged.
			alert.show();
			WebView webView = currentWebView();
			if (webView != null) {
				webView.loadData(
						"<html>"
								+ "<body>"
								+ "<div align='center' style='top:50dip'>" + "<h2>"
								+ getString(R.string.webview_network_problems)
								+ "</h2></div></body></html>",
						"text/html", "utf-8");
			}

		} catch (Exception e1) {
			Timber.w("cant show error dialogue %s", e1.toString());
		}

	}


	private void reloadPage() {
		WebView webView = currentWebView();
		if (webView != null) {
			webView.loadUrl(url);
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		final WebView webview = currentWebView();

		boolean keyEvtConsumed = false;
		// Back first steps through the current WebView's history; the default handling, which may
		// close the activity, runs only when there is no history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview != null && webview.canGoBack()) {
			webview.goBack();
			keyEvtConsumed = true;
		} else {
			keyEvtConsumed = super.onKeyDown(keyCode, event);
		}
		return keyEvtConsumed;
	}


	public boolean matchesWhitelist(String url) {
		return AppSettings.getInstance().matchesWhitelist(url);
	}

	public boolean matchesBlacklist(String url) {
		return AppSettings.getInstance().matchesBlacklist(url);
	}


	/**
	 * Page-impression hooks that subclasses must implement; the update hook may throw.
	 */
	public abstract void didStartPageImpression(String pageUrl, String searchString, String searchOftype);

	public abstract void didUpdatePageImpression(String url, String extraData, String typ) throws Exception;

	/**
	 * Replaces the map reference; getCustomMenuButtons returns that same map, not a copy.
	 */
	void setButtonSet(Map<String, String> buttonSet) {
		this.buttonSet = buttonSet;
	}

	Map<String, String> getCustomMenuButtons() {
		return buttonSet;
	}
}
