/*
 * Stand-in for RxPaparazzo (com.miguelbcr.ui.rx_paparazzo2), which Maven Central does not serve.
 * It takes no pictures: a camera request answers at once with a cancelled response.
 */
package com.miguelbcr.ui.rx_paparazzo2;

import android.app.Activity;
import android.app.Application;

import androidx.fragment.app.FragmentActivity;

import com.miguelbcr.ui.rx_paparazzo2.entities.FileData;
import com.miguelbcr.ui.rx_paparazzo2.entities.Response;

import io.reactivex.Observable;

public final class RxPaparazzo
{
	private static Application sApplication;

	private RxPaparazzo()
	{
	}

	public static void register(Application application)
	{
		sApplication = application;
	}

	public static SingleSelectionBuilder<FragmentActivity> single(FragmentActivity activity)
	{
		return new SingleSelectionBuilder<>(activity);
	}

	public static class SingleSelectionBuilder<T>
	{
		private final T mTargetUI;
		private boolean mInternalStorage;

		SingleSelectionBuilder(T targetUI)
		{
			mTargetUI = targetUI;
		}

		/**
		 * Sets a flag that nothing reads here; the library saves the picture in app-internal
		 * storage.
		 */
		public SingleSelectionBuilder<T> useInternalStorage()
		{
			mInternalStorage = true;
			return this;
		}

		/** The stand-in has no camera: the result is always RESULT_CANCELED with no file. */
		public Observable<Response<T, FileData>> usingCamera()
		{
			return Observable.just(new Response<T, FileData>(mTargetUI, null, Activity.RESULT_CANCELED));
		}
	}
}
