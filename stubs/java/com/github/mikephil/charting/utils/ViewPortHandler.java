/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, 3.0.x API), which Maven Central does
 * not serve. It keeps what the reports hand it and draws nothing beyond a plain view.
 */
package com.github.mikephil.charting.utils;

/**
 * An empty body, with no content rectangle or matrix, unlike MPAndroidChart's.
 */
public class ViewPortHandler
{
}
