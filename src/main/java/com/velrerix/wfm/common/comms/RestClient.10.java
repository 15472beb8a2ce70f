package com.velrerix.wfm.common.comms;

import com.velrerix.wfm.common.logging.LogF;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class RestClient {

    /**
     * Shared by every call and kept after first use; readResponse is synchronized so only one
     * caller fills it at a time.
     */
    private static char[] mMsgBuffer;

    /*
     * Reads the whole stream into a shared buffer of at most 3000000 chars;
     * anything beyond that is dropped.
     */
    public static synchronized  String readResponse(InputStream responseStream) throws IOException, UnsupportedEncodingException {
        BufferedReader br = new BufferedReader(new InputStreamReader(responseStream, "UTF-8"));
        int charsWritten = 0;
        int bufferSize = 10000;

        if (mMsgBuffer == null) {
            mMsgBuffer = new char[3000000];
        }
        else {
            mMsgBuffer[0] = 0; // reset buffer
        }

        do {
            int remainingBuffer = 3000000 - charsWritten;
            // Shrinks the final reads to the space left so read never writes past the array, e.g.
            // 2995000 written allows 5000.
            if (remainingBuffer < 10000) {
                LogF.w("RestClient", "Message buffer close to maximum size (3000000 bytes). Message might be truncated!");
                bufferSize = remainingBuffer;
            }
            
            int count = br.read(mMsgBuffer, charsWritten, bufferSize);
            if (count > 0) {
                charsWritten += count;
            }

            // Stops at end of stream or when the buffer is full; further input stays unread.
            if (count < 0 || charsWritten >= 3000000) {
                break;
            }

        } while (true);

        return new String(mMsgBuffer, 0, charsWritten);
    }

    public String getImageBaseUrl() {

        String baseUrl = "https://images.example:443/";
        return baseUrl;
    }

    public String getStripeBaseRestUrl() {
        String stripeBaseRestUrl = "https://api.stripe.com/v1/";
        return stripeBaseRestUrl;
    }

    private enum HttpMethodEnum {
        GET,
        PUT,
        POST,
        DELETE
    }

    private enum ContentTypeEnum { XML, JSON }

}
