/*
 * A WebView whose three constructors all pass their context through getFixedContext before calling
 * the WebView constructor. On API levels 21 and 22 the view is therefore built on a context made
 * from a new, empty Configuration, and on every other level it uses the caller's context
 * unchanged.
 */
package com.quatavel.app.customer.oauth;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(getFixedContext(context));
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(getFixedContext(context), attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(getFixedContext(context), attrs, defStyle);
    }

    /**
     * Only Lollipop (21) and Lollipop MR1 (22) are matched exactly. For example, on API 23 the
     * caller's context is returned as is.
     */
    private static Context getFixedContext(Context context){
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
            return context.createConfigurationContext(new Configuration());
        }
        return context;
    }
}
