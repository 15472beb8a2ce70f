/*
 * An empty class with no fields or methods.
 */
package com.quatavel.app.orderflow;

public class NewService
{
}
