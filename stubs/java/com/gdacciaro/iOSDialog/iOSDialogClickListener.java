/*
 * Stand-in for the iOSDialog library (com.gdacciaro.iOSDialog), which Maven Central does not
 * serve: a plain dialog showing a title, a subtitle and one positive button.
 */
package com.gdacciaro.iOSDialog;

public interface iOSDialogClickListener
{
	void onClick(iOSDialog dialog);
}
