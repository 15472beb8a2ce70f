package com.velrerix.wfm.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velrerix.wfm.common.application.BaseApp;
import com.velrerix.wfm.common.entity.WorkActivity;
import com.velrerix.wfm.common.entity.WorkOrder;
import com.velrerix.wfm.common.entity.WorkStep;
import com.velrerix.wfm.common.logging.LogF;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Paginates a vertical LinearLayout of child views into a PDF. Child views are never split, so
 * each child sits wholly on one page.
 */
public class MyPrintDocumentAdapter extends PrintDocumentAdapter {

	private static final String  TAG                 = "MyPrintDocumentAdapter";
	private static final String  PREFS               = "TetraPrefs";
	private static final String  PRINTER_LR_MARGIN   = "PrinterLeftRightMargin";
	private static final String  PRINTER_TB_MARGIN   = "PrinterTopBottomMargin";
	private static final int     MILS_IN_INCH        = 1000;
	
	private Context              mContext;
	private Context              mPrintContext;
	private WorkOrder            mOrder;
	private WorkActivity         mActivity;
	private WorkStep             mStep;
	private LinearLayout         mView;            // Holds all printable content.
	private PrintedPdfDocument   mPdfDocument;
	private PrintAttributes      mPrintAttributes;

	private int                  mLeftRightMarginMils;
	private int                  mRenderPageWidth;
	private int                  mLeftRightMargin;
	private int                  mTopBottomMarginMils;
	private int                  mRenderPageHeight;
	private int                  mTopBottomMargin;

	/*--------------*/
	/* Constructors */
	/*--------------*/
	public MyPrintDocumentAdapter (Context context, WorkOrder order) {
		// Only one of order, activity or step is set. onLayout() checks them in the order order,
		// activity, step.
		mContext = context;
		mOrder   = order;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The stored preference is multiplied by 10 to give mils (thousandths of an inch). The
		// default 50 gives 500 mils, which is half an inch.
		mLeftRightMarginMils = prefs.getInt(PRINTER_LR_MARGIN, 50) * 10;
		mTopBottomMarginMils = prefs.getInt(PRINTER_TB_MARGIN, 50) * 10;
	}

	public MyPrintDocumentAdapter (Context context, WorkActivity activity) {
		mContext  = context;
		mActivity = activity;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mLeftRightMarginMils = prefs.getInt(PRINTER_LR_MARGIN, 50) * 10;
		mTopBottomMarginMils = prefs.getInt(PRINTER_TB_MARGIN, 50) * 10;
	}

	public MyPrintDocumentAdapter(Context context, WorkStep step) {
		mContext = context;
		mStep    = step;
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		mLeftRightMarginMils = prefs.getInt(PRINTER_LR_MARGIN, 50) * 10;
		mTopBottomMarginMils = prefs.getInt(PRINTER_TB_MARGIN, 50) * 10;
	}

	/**
	 * Calculate the number of pages needed for this print request.
	 * @param  printAttributes Current attributes of the pending print task.
	 * @return                 The calculated number of pages needed for this print.
	 */
	private int computePageCount (PrintAttributes printAttributes) {
		if (null == mView) {
			LogF.w(TAG, "Print view is not initialized! Nothing to print.");
			return 0;
		}

		// Returns 0 only when no layout has run. Otherwise there is at least one page, even with
		// no children.
		int pageCount           = 1;
		// The first page starts empty, since the render height already excludes the margins. A
		// child that overflows starts the next page on its own height. A child taller than the
		// page still takes a single page.
		int pageHeightWithSpace = 0;
		for (int i=0; i<mView.getChildCount(); ++i) {
			// Measure the next view and see if it fits on the current page.
			View child = mView.getChildAt(i);
			measureView(child);
			pageHeightWithSpace += child.getMeasuredHeight();
			if (pageHeightWithSpace > mRenderPageHeight) {
				pageHeightWithSpace = child.getMeasuredHeight();
				++pageCount;
			}
		}

		return pageCount;
	}

	/**
	 * Output the intended configurations for this print task,
	 * including mediaSize, margins, color mode, etc.
	 * @param oldAttributes     The previous print attributes applied to this task.
	 * @param newAttributes     The new attributes to be applied to this task.
	 * @param cancellationSignal Flag used to indicate the user cancelled the job.
	 * @param layoutResultCallback Object that will receive the layout result.
	 * @param bundle            Optional metadata that will be passed to the 'onWrite' method.
	 */
	@Override
	public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
								CancellationSignal cancellationSignal, LayoutResultCallback layoutResultCallback,
								Bundle bundle) {
		LogF.d(TAG, "onLayout");
		// Stored before anything else so that onWrite() uses the latest attributes.
		mPrintAttributes = newAttributes;

		// Exit early if cancellation already requested.
		if (cancellationSignal.isCanceled()) {
			layoutResultCallback.onLayoutCancelled();
			return;
		}

		if (cancellationSignal.isCanceled()) {
			layoutResultCallback.onLayoutCancelled();
			return;
		}

		// Use the printer resolution to determine the appropriate DPI setting.
		// Use the largest dimension to make the DPI calculations easier.
		PrintAttributes.Resolution resolution = mPrintAttributes.getResolution();
		if (resolution == null) {
			LogF.e(TAG,"mPrintAttributes.getResolution() returned null");
			layoutResultCallback.onLayoutCancelled();
			return;
		}

		// All render sizes are in printer dots at this DPI. For example, at 300 dpi a 500 mil
		// margin gives 150 dots.
		float dpi = Math.max(resolution.getHorizontalDpi(), resolution.getVerticalDpi());

		// Left and right margins in printer dots.
		mLeftRightMargin = (int)(mLeftRightMarginMils * dpi / MILS_IN_INCH);
		LogF.d(TAG,"Margin Left/Right [" + mLeftRightMargin + "]");

		// Determine the actual width of the final media.
		PrintAttributes.MediaSize mediaSize = mPrintAttributes.getMediaSize();
		if (mediaSize == null) {
			LogF.e(TAG,"mPrintAttributes.getMediaSize() returned null");
			layoutResultCallback.onLayoutCancelled();
			return;
		}
		LogF.d(TAG,"Media size (mils): Width [" + (int)(mediaSize.getWidthMils()/MILS_IN_INCH * dpi) +
						   "] Height [" + (int)(mediaSize.getHeightMils()/MILS_IN_INCH * dpi) + "]");

		// Dynamically adjust render dimensions based on user print attributes selection.
		mRenderPageWidth  = (int)((mediaSize.getWidthMils()  - (mLeftRightMarginMils * 2)) * dpi / MILS_IN_INCH);
		mTopBottomMargin  = (int)(mTopBottomMarginMils  * dpi / MILS_IN_INCH);
		LogF.d(TAG,"Margin Top/Bottom [" + mTopBottomMargin + "]");
		// For example, on 8500 x 11000 mil paper at 300 dpi with 500 mil margins, the render area
		// is 2250 x 3000 dots.
		mRenderPageHeight = (int)((mPrintAttributes.getMediaSize().getHeightMils() - (mTopBottomMarginMils * 2)) * dpi / MILS_IN_INCH);

		LogF.d(TAG,"Final Render Dimensions: Width [" + mRenderPageWidth + "] Height [" + mRenderPageHeight + "]");

		// Create a special context that is using a configuration that matches the user selected print attributes.
		if (null == mPrintContext || (mPrintContext.getResources().getConfiguration().densityDpi != (int)dpi)) {
			// The print context is rebuilt only when the DPI changes, so views inflate at the
			// printer's density rather than the screen's.
			Configuration config = new Configuration();
			config.densityDpi = (int)dpi; // current DPI for the printer
			mPrintContext = mContext.createConfigurationContext(config);
			// The configuration context gets an explicit theme for the views inflated from it.
			mPrintContext.setTheme(android.R.style.Theme_Holo_Light);
		}

		// Create the linear layout that will be examined for total page count.
		mView = new LinearLayout(mPrintContext);
		// Rebuilt on every layout so that the content matches the newly selected media and
		// resolution.
		mView.setOrientation(LinearLayout.VERTICAL);

		if (null != mOrder) {
			BaseApp.getConfigManager()
					 .doOrderPrintLayout(mPrintContext, mOrder, mView);
		}
		else if (null != mActivity) {
			BaseApp.getConfigManager()
					 .doActivityPrintLayout(mPrintContext, mActivity, mView);
		}
		else if (null != mStep) {
			BaseApp.getConfigManager()
					 .doStepPrintLayout(mPrintContext, mStep, mView);
		}
		else {
			layoutResultCallback.onLayoutFailed("No activity or step passed in to print!");
		}

		// Calculate the total page count that will be displayed in the print preview.
		int pageCount = computePageCount(mPrintAttributes);
		// Passing true tells the framework the content changed, so it will request a new
		// onWrite().
		if (pageCount > 0) {
			// Publish the document info required for the PrintJob.
			layoutResultCallback.onLayoutFinished(new PrintDocumentInfo
																	.Builder("print_output.pdf")
																	.setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
																	.setPageCount(pageCount)
																	.build(), true);
		}
		else {
			layoutResultCallback.onLayoutFailed("Page count calculation failed.");
		}
	}

	/**
	 * Output the appropriate page contents to the print destination.
	 * @param pageRanges            Range of pages to print.
	 * @param destination           Where to output the print results.
	 * @param cancellationSignal    Flag used to indicate the user cancelled the job.
	 * @param writeResultCallback   Object that will receive the result.
	 */
	@Override
	public void onWrite(PageRange[] pageRanges, ParcelFileDescriptor destination,
							  CancellationSignal cancellationSignal, WriteResultCallback writeResultCallback) {
		// Starting at -1 forces the first child to open page 0.
		int current = -1;
		// Place to store all the pages actually needed to build the PDF content
		SparseIntArray pages = new SparseIntArray();

		// Create a new PrintedPdfDocument for this write.
		mPdfDocument = new PrintedPdfDocument(mPrintContext, mPrintAttributes);

		// Maps render dots plus both margins onto the PDF content rect in points. For example,
		// 540 points / 2550 dots gives about 0.21. The smaller of the two scales keeps both
		// dimensions on the page.
		float scaleX = mPdfDocument.getPageContentRect().width()  / ((float) (mRenderPageWidth  + mLeftRightMargin * 2));
		float scaleY = mPdfDocument.getPageContentRect().height() / ((float) (mRenderPageHeight + mTopBottomMargin * 2));
		// Use the smaller scale so the content fits on the page.
		float scale  = Math.min(scaleX, scaleY);
		LogF.d(TAG, "onWrite: Page Width ["  + mPdfDocument.getPageContentRect().width()  +
						"] RenderWidth ["        + mRenderPageWidth                         +
						"] Scale ["              + scale                                    + "]");
		LogF.d(TAG, "onWrite: Page Height [" + mPdfDocument.getPageContentRect().height() +
						"] RenderHeight ["       + mRenderPageHeight                        +
						"] Scale ["              + scale                                    + "]");

		// For each child view, draw into the print canvas as needed.
		PdfDocument.Page page = null;
		int              pageSpaceUsed = 0;
		for (int i = 0; i < mView.getChildCount(); i++) {
			// Measure the next view and see if it fits on the current page.
			View view = mView.getChildAt(i);
			measureView(view);
			pageSpaceUsed += view.getMeasuredHeight();
			if (current < 0 || pageSpaceUsed > mRenderPageHeight) {
				if (page != null) {
					// PdfDocument allows only one open page, so the previous page must be finished
					// before another is started.
					mPdfDocument.finishPage(page);
				}
				pageSpaceUsed = view.getMeasuredHeight();
				++current;

				// Pages outside the requested ranges still advance the page counter, so page
				// numbers match the preview. Their children are measured but not drawn.
				if (containsPage(pageRanges,current)) {
					// Start writing a new page.
					page = mPdfDocument.startPage(current);
					page.getCanvas().scale(scale, scale);
					page.getCanvas().translate(mLeftRightMargin,mTopBottomMargin);
					// Records written page numbers in ascending order for
					// computeWrittenPageRanges().
					pages.append(pages.size(),current);
				}
				else {
					// Nothing to draw here.
					page = null;
				}
			}

			// Check for cancellation more often for better user responsiveness.
			if (cancellationSignal.isCanceled()) {
				writeResultCallback.onWriteCancelled();
				// The document is closed on cancel so its native resources are released.
				mPdfDocument.close();
				mPdfDocument = null;
				return;
			}

			// Now draw the current view to that canvas.
			if (page != null) {
				// Lay out the child at its measured size.
				view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
				// draw() uses the laid-out bounds, so layout() must run first.
				view.draw(page.getCanvas());
				// Moves the origin down by the child's height so the next child is drawn below it.
				page.getCanvas().translate(0f, view.getHeight());
			}
		}

		// Close the last page if it was actually opened.
		if (page != null) {
			mPdfDocument.finishPage(page);
		}

		// Write PDF document to file
		try {
			mPdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
		}
		catch (IOException e) {
			writeResultCallback.onWriteFailed(e.toString());
			return;
		}
		finally {
			// Runs on both the success path and the failure path. A new document is created on
			// every write.
			mPdfDocument.close();
			mPdfDocument = null;
		}
		writeResultCallback.onWriteFinished(computeWrittenPageRanges(pages));
	}

	/** Measure the view against the render page size. */
	private void measureView(View view) {
		// The page size is the parent spec. getChildMeasureSpec turns MATCH_PARENT into the exact
		// size and WRAP_CONTENT into at most the size.
		int widthSpec = View.MeasureSpec.makeMeasureSpec(mRenderPageWidth, View.MeasureSpec.EXACTLY);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(mRenderPageHeight, View.MeasureSpec.EXACTLY);
		// Requires every child to have non-null layout params.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, 0, view.getLayoutParams().width);
		int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, view.getLayoutParams().height);
		view.measure(childWidthSpec, childHeightSpec);
	}

	/** Helper method for onWrite(). */
	private PageRange[] computeWrittenPageRanges(SparseIntArray writtenPages) {
		// With no written pages the result is an empty array.
		List<PageRange> pageRanges = new ArrayList<>();

		int end;
		final int writtenPageCount = writtenPages.size();
		for (int i = 0; i < writtenPageCount; i++) {
			int start = end = writtenPages.valueAt(i);
			int oldEnd = end;
			// Extend the range while the page numbers stay consecutive.
			while (i + 1 < writtenPageCount && (writtenPages.valueAt(i + 1) - oldEnd) == 1) {
				oldEnd = end = writtenPages.valueAt(i + 1);
				i++;
			}
			PageRange pageRange = new PageRange(start, end);
			pageRanges.add(pageRange);
		}
		PageRange[] result = new PageRange[pageRanges.size()];
		pageRanges.toArray(result);
		return result;
	}

	private boolean containsPage (PageRange[] pageRanges, int page) {
		int numPageRanges = pageRanges.length;
		for (int i = 0; i < numPageRanges; i++) {
			// Both ends are inclusive. PageRange.ALL_PAGES (0 to Integer.MAX_VALUE) matches every
			// page, and an empty array matches none.
			if (pageRanges[i].getStart() <= page && pageRanges[i].getEnd() >= page) {
				return true;
			}
		}
		return false;
	}
}
