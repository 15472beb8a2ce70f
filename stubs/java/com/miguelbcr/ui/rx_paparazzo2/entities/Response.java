/*
 * Stand-in for RxPaparazzo (com.miguelbcr.ui.rx_paparazzo2), which Maven Central does not serve.
 * It takes no pictures: a camera request answers at once with a cancelled response.
 */
package com.miguelbcr.ui.rx_paparazzo2.entities;

public class Response<T, D>
{
	private final T mTargetUI;
	private final D mData;
	private final int mResultCode;

	public Response(T targetUI, D data, int resultCode)
	{
		mTargetUI = targetUI;
		mData = data;
		mResultCode = resultCode;
	}

	public T targetUI()
	{
		return mTargetUI;
	}

	public D data()
	{
		return mData;
	}

	public int resultCode()
	{
		return mResultCode;
	}
}
