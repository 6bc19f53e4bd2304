/*
 * Declares an empty class with no fields or methods.
 */
package com.braririx.ui.views;

public class AudioPlayer {}
