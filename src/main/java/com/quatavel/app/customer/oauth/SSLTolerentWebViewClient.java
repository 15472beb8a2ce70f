/*
 * Empty WebViewClient subclass, so it behaves like the platform's default client.
 */
package com.quatavel.app.customer.oauth;

import android.webkit.WebViewClient;

class SSLTolerentWebViewClient extends WebViewClient {
}
