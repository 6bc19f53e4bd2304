package com.braririx.debug;

import com.braririx.ui.videocall.OpenTokActivity;

/**
 * Base activity of the app's screens (ui.base.BaseActivity extends it). As an OpenTokActivity,
 * the screen in the foreground is the one where the incoming-call and chat services show their
 * popups.
 */
public class LogActivity extends OpenTokActivity {
}
