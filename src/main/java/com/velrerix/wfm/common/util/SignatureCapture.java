/*
 * Collects finger strokes into one Path drawn with a black, round-capped paint, and renders it to
 * PNG bytes on request. onTouchEvent extends the path and invalidates the view, onDraw paints the
 * path, and ClearCanvas resets it. getBytes draws the whole view into an offscreen bitmap and
 * compresses that.
 */
package com.velrerix.wfm.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * A view the user signs on with a finger. Each touch stroke is added to one path, drawn in black.
 * getBytes returns the signature as a PNG image of the whole view on a white background, which
 * BitmapFactory can decode again for display.
 */
public class SignatureCapture extends View {

    private static final float STROKE_WIDTH = 5f;

    /**
     * Set up once in the constructor; the round join and cap make corners and stroke ends smooth.
     */
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();

    public SignatureCapture(Context context, AttributeSet attrs) {
        super(context, attrs);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(STROKE_WIDTH);
    }

    /**
     * Removes everything signed so far.
     */
    public void ClearCanvas() {
        mPath.reset();
        invalidate();
    }

    /**
     * The view as drawn now, compressed to PNG. An empty signature gives a blank white image.
     */
    public byte[] getBytes() {
        // The view must be laid out first, because createBitmap throws when the width or height is
        // 0.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        // draw paints the view's own background, if it has one, over the white fill, and then
        // onDraw adds the path.
        draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        // The bitmap is recycled once compressed, since only the bytes are returned.
        bitmap.recycle();
        return stream.toByteArray();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // getAction is compared without masking, so any other action, including ACTION_CANCEL,
        // goes to default, is not consumed and causes no redraw.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts where the finger lands
                mPath.moveTo(x, y);
                break;

            case MotionEvent.ACTION_MOVE:
                // Include the points batched since the last event, so fast strokes stay smooth
                for (int i = 0; i < event.getHistorySize(); i++) {
                    mPath.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                mPath.lineTo(x, y);
                break;

            case MotionEvent.ACTION_UP:
                // ACTION_UP only extends the line to the lift point; the moveTo at the next
                // ACTION_DOWN starts a separate contour in the same path.
                mPath.lineTo(x, y);
                break;

            default:
                return false;
        }

        invalidate();
        return true;
    }
}
