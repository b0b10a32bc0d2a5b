/*
 * Activity that adds nothing of its own to FluwxWXEntryActivity. Its onCreate only passes the
 * saved state to the parent.
 */
package com.qihoo.pumpkinapp.wxapi;

import android.os.Bundle;

import com.jarvan.fluwx.wxapi.FluwxWXEntryActivity;

import org.jetbrains.annotations.Nullable;

public class WXEntryActivity extends FluwxWXEntryActivity {

     @Override
     public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     }
}
