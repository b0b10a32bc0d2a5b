/*
 * Sets up the account login libraries and then the statistics agent once per process, in the
 * application's onCreate. Android runs this before any activity is created, so this setup is
 * finished before MainActivity starts.
 */
package com.qihoo.pumpkinapp;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.config.ResourceManager;

import io.flutter.app.FlutterApplication;

public class App extends FlutterApplication {


    @Override
    public void onCreate() {
        super.onCreate();
        // for login
        ClientAuthKey.initialize("YOUR_APP_ID", "YOUR_APP_SECRET");
        AuthApi.get(getApplicationContext());
        ResourceManager.init(this);

        QHConfig.setFileNameUseAppkey(true);
        QHStatAgent.init(this);
        QHStatAgent.registerActivity(this);
        QHStatAgent.survivalFeedback(getApplicationContext());
        QHStatAgent.onError(getApplicationContext());
    }
}
