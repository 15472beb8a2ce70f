/*
 * Holds one shared XML namespace string constant for other code to use.
 */
package com.velrerix.wfm.common.util;

public class MessageHelper {
    // XML namespace
    public static final String NS = "http://www.company.example";
}
