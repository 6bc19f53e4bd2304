/*
 * Main activity reusing Capacitor's BridgeActivity unchanged, adding no members or overrides.
 */
package com.braririx;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
