package com.braririx.debug;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base activity of the app's screens (ui.base.BaseActivity extends it).
 */
public class LogActivity extends AppCompatActivity {
}
