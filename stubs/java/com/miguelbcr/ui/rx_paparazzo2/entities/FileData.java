/*
 * Stand-in for RxPaparazzo (com.miguelbcr.ui.rx_paparazzo2), which Maven Central does not serve.
 * It takes no pictures: a camera request answers at once with a cancelled response.
 */
package com.miguelbcr.ui.rx_paparazzo2.entities;

import java.io.File;

public class FileData
{
	private final File mFile;
	private final String mFilename;

	public FileData(File file, String filename)
	{
		mFile = file;
		mFilename = filename;
	}

	public File getFile()
	{
		return mFile;
	}

	public String getFilename()
	{
		return mFilename;
	}
}
