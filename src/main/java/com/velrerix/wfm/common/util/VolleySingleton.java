/*
 * Holds one process-wide Volley request queue and image loader for fetching images from the API.
 * The loader keeps decoded bitmaps in an in-memory LRU of up to 64 entries. Each request gets a
 * 2.5-second single-attempt policy, Basic authorization from RestClient and, once available, a
 * Firebase ID token header. getInstance creates the instance lazily and starts the token fetch,
 * and resetInstance drops it while the static token survives.
 */
package com.velrerix.wfm.common.util;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.comms.RestClient;
import com.velrerix.wfm.common.logging.LogF;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class VolleySingleton {

    private static final String TAG = "VolleySingleton";

    private static final int MAX_CACHE_SIZE = 64; //Max number of images to cache in memory
    private static VolleySingleton mInstance;
    /**
     * Static and filled asynchronously by the token listener in getInstance; requests sent before
     * it arrives carry no JWT header.
     */
    private static String jwtToken;

    /*
     * Impose a timeout on image loading so the User has something to do if the image is not forthcoming from the API.
     */
    private DefaultRetryPolicy mDefaultRetryPolicy = new DefaultRetryPolicy(2500, 0, 1.0F);
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    private ImageLoader.ImageCache mImageCache = new ImageLoader.ImageCache() {
        // LruCache's default sizeOf counts each entry as 1, so the limit is 64 bitmaps whatever
        // their byte size.
        private final LruCache<String, Bitmap> mCache = new LruCache<>(MAX_CACHE_SIZE);

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }

        @Override
        public Bitmap getBitmap(String url) {
            return mCache.get(url);
        }
    };


    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(BaseApp.getAppContext());
        mImageLoader = new ImageLoader(mRequestQueue, mImageCache) {

            @Override
            protected Request<Bitmap> makeImageRequest(String requestUrl,
                                                       int maxWidth,
                                                       int maxHeight,
                                                       ImageView.ScaleType scaleType,
                                                       final String cacheKey) {
                // Decodes to at most maxWidth by maxHeight in RGB_565 (2 bytes per pixel, no
                // alpha). On success the bitmap goes to ImageLoader's onGetImageSuccess, which
                // caches it under cacheKey and delivers it to the waiting views.
                ImageRequest imageRequest = new ImageRequest(requestUrl,
                        bitmap -> onGetImageSuccess(cacheKey, bitmap),
                        maxWidth,
                        maxHeight,
                        scaleType,
                        Bitmap.Config.RGB_565,
                        volleyError -> {
                            String errorLogStr;

                            /*
                             * Do some exception logging
                             */
                            if (volleyError != null) {
                                if (volleyError.getMessage() != null) {
                                    errorLogStr = volleyError.getMessage();
                                    LogF.e(TAG, errorLogStr);
                                }
                                if (volleyError.networkResponse != null) {
                                    int statusCode = volleyError.networkResponse.statusCode;
                                    errorLogStr = "Error response: " + statusCode;
                                    LogF.e(TAG, errorLogStr);
                                }
                            }

                            // Runs after the logging so ImageLoader can fail every pending
                            // listener for this key.
                            onGetImageError(cacheKey, volleyError);
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        // Read on every request, so a changed credential in RestClient applies to
                        // the next image fetched.
                        String authStr = RestClient.getInstance(BaseApp.getAppContext()).getBasicAuthentication();
                        Timber.tag("API").i("Authorization header set");
                        headers.put("Authorization", authStr);
                        // Checked per request because the token may arrive after this request was
                        // queued.
                        if (jwtToken != null) {
                            headers.put("x-vmedico-jwt", VolleySingleton.jwtToken);
                        }
                        return headers;
                    }
                };

                // A 2500 ms initial timeout, zero retries and a backoff multiplier of 1.0 give one
                // attempt that fails after 2.5 seconds.
                imageRequest.setRetryPolicy(mDefaultRetryPolicy);
                return imageRequest;
            }
        };
    }



    public static synchronized VolleySingleton getInstance() {
        if (mInstance == null) {
            mInstance = new VolleySingleton();
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                // true forces a token refresh. getInstance returns before this completes, and a
                // failed task leaves jwtToken unchanged.
                user.getIdToken(true).addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        jwtToken = task.getResult().getToken();
                    }
                });
            }else{
                Timber.tag("API").i("Firebase User null");
            }
        }
        return mInstance;
    }



    public static synchronized void resetInstance() {
        // Only clears the reference; the next getInstance builds a new queue, loader and empty
        // cache, and requests a token again.
        mInstance = null;
    }



    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }



    public ImageLoader getImageLoader() {
        return mImageLoader;
    }



    public Bitmap getCachedBitmap(String cacheKey) {
        // Reads the memory cache only; cacheKey must match the key ImageLoader passed to
        // makeImageRequest.
        return mImageCache.getBitmap(cacheKey);
    }
}
