/*
 * An activity that finishes inside onCreate, so launching it shows nothing and returns at once.
 */
package com.welnotor.dragonfriends;

import android.app.Activity;
import android.os.Bundle;

public class AvoidSmartManagerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
