/*
 * Stand-in for AdvancedWebView (im.delight.android.webview), which Maven Central does not serve:
 * a WebView with the mixed-content and cookie switches the sign-in screen sets.
 */
package im.delight.android.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class AdvancedWebView extends WebView
{
	/**
	 * The library's constructors also enable JavaScript and DOM storage; these constructors keep
	 * WebView's defaults.
	 */
	public AdvancedWebView(Context context)
	{
		super(context);
	}

	public AdvancedWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setMixedContentAllowed(boolean allowed)
	{
		getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
				: WebSettings.MIXED_CONTENT_NEVER_ALLOW);
	}

	public void setCookiesEnabled(boolean enabled)
	{
		CookieManager.getInstance().setAcceptCookie(enabled);
	}

	public void setThirdPartyCookiesEnabled(boolean enabled)
	{
		CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
	}
}
