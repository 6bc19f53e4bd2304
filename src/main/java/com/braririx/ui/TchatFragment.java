/*
 * Declares TchatFragment as an empty class with no fields or methods.
 */
package com.braririx.ui;

public class TchatFragment {}
