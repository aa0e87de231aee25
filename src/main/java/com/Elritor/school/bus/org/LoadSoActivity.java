package com.Elritor.school.bus.org;

import android.app.Activity;

/** The screen that the splash hands on to. */
public class LoadSoActivity extends Activity {
}
