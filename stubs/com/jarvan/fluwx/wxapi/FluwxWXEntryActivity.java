/*
 * STAND-IN for the Flutter WeChat plugin's entry activity, which hands WeChat's answers to the
 * plugin's Dart side; no WeChat app or plugin runs here, so it records the answer's intent and
 * closes.
 */
package com.jarvan.fluwx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class FluwxWXEntryActivity extends Activity {
    private static final List<Intent> sAnswers = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records only; Fluwx's activity passes the intent to WeChat's handleIntent.
        sAnswers.add(getIntent());
        finish();
    }

    public static List<Intent> answers() {
        return new ArrayList<>(sAnswers);
    }
}
