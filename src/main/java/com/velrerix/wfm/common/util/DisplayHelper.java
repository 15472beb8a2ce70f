package com.velrerix.wfm.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.velrerix.wfm.common.logging.LogF;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class has multiple helper methods to make operations and manipulations on display screen easier
 * Following are the operations that we support in this class currently:
 *
 * - Density Independent Pixel to Pixel Conversion.
 * - Image Downsize while decoding it from Uri
 */
public class DisplayHelper
{
	private static final String TAG = DisplayHelper.class.getName();

	/**
	 * A method to convert Density Independent Pixels (dp) to android actual pixels
	 *
	 * @param dp - Density Independent Pixels
	 * @param context - Context of the calling activity
	 *
	 * @return float - Actual pixels
	 */
	public static float convertDpToPixel(Context context, float dp)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	/**
	 * Uses options.outWidth and options.outHeight, so the bounds must already be filled in.
	 * Example: 4000x3000 with 500x500 requested gives 4 (1000x750 decoded), because dividing by 8
	 * would drop below the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
		int inSampleSize = 1;
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Decodes a bitmap from the given uri, applying the sample size computed
	 * from the options and the requested dimensions
	 *
	 * @param context
	 * @param uriStr - uri of the image
	 * @param reqWidth
	 * @param reqHeight
	 *
	 * @return Bitmap - this is the decoded image with in sample size applied,
	 * or null if the uri cannot be opened
	 */
	public static Bitmap decodeSampledBitmapFromUri(Context context, String uriStr, int reqWidth, int reqHeight)
	{
		LogF.d(TAG, "decodeSampledBitmapFromUri uri [" + uriStr + "], W " + reqWidth + " H " + reqHeight);

		final BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream input;
		try {
			input = context.getContentResolver().openInputStream(Uri.parse(uriStr));
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, options);
			closeQuietly(input);
			input = context.getContentResolver().openInputStream(Uri.parse(uriStr));
		} catch (FileNotFoundException e) {
			LogF.d(TAG, "decodeSampledBitmapFromUri: Cannot open input stream from Uri [" + uriStr + "]");
			return null;
		}

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
		closeQuietly(input);
		return bitmap;
	}

	private static void closeQuietly(InputStream input)
	{
		if (input == null) {
			return;
		}
		try {
			input.close();
		} catch (IOException e) {
			LogF.d(TAG, "closeQuietly: Cannot close input stream");
		}
	}
}
