/*
 * Declares an empty class with no fields or methods.
 */
package com.galriza.app.utils;

public class TempSave {
}
