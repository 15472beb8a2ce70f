/*
 * Stand-in for MaskedEditText (br.com.sapereaude.maskedEditText), which Maven Central does not
 * serve: an EditText that lays the typed characters into the mask given by the layout attribute
 * app:mask ('#' marks a typed character, or the character in app:char_representation).
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MaskedEditText extends AppCompatEditText
{
	private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

	private String mMask;
	private char mCharRepresentation = '#';
	private String mRawText = "";
	private boolean mFormatting;

	public MaskedEditText(Context context)
	{
		super(context);
	}

	public MaskedEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Only mask and char_representation are read. The real widget's other attributes, such as
		// allowed_chars, denied_chars and keep_hint, have no effect here.
		mMask = attrs.getAttributeValue(RES_AUTO, "mask");
		final String representation = attrs.getAttributeValue(RES_AUTO, "char_representation");
		if (representation != null && !representation.isEmpty()) {
			mCharRepresentation = representation.charAt(0);
		}
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				if (mFormatting || mMask == null) {
					return;
				}
				mFormatting = true;
				mRawText = extractRaw(s.toString());
				final int slots = countSlots();
				if (mRawText.length() > slots) {
					mRawText = mRawText.substring(0, slots);
				}
				final String formatted = format(mRawText);
				if (!formatted.equals(s.toString())) {
					s.replace(0, s.length(), formatted);
				}
				mFormatting = false;
			}
		});
	}

	/** The typed characters without the mask's fixed characters. */
	public String getRawText()
	{
		return mMask == null ? String.valueOf(getText()) : mRawText;
	}

	private String extractRaw(String text)
	{
		final StringBuilder raw = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			final boolean fixed = i < mMask.length() && mMask.charAt(i) != mCharRepresentation && mMask.charAt(i) == c;
			if (!fixed) {
				raw.append(c);
			}
		}
		return raw.toString();
	}

	private int countSlots()
	{
		int slots = 0;
		for (int i = 0; i < mMask.length(); i++) {
			if (mMask.charAt(i) == mCharRepresentation) {
				slots++;
			}
		}
		return slots;
	}

	private String format(String raw)
	{
		final StringBuilder out = new StringBuilder();
		int next = 0;
		for (int i = 0; i < mMask.length() && next < raw.length(); i++) {
			final char m = mMask.charAt(i);
			if (m == mCharRepresentation) {
				out.append(raw.charAt(next++));
			} else {
				out.append(m);
			}
		}
		return out.toString();
	}
}
