package com.fd.selfieintruder.thirdeye.updatemanager;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.play.core.appupdate.*;
import com.google.android.play.core.install.model.UpdateAvailability;

public class UpdateManager {
    /** Set by tests to a FakeAppUpdateManager. */
    public static AppUpdateManager appUpdateManager;
    private final Activity activity;
    private int mode;

    private UpdateManager(Activity activity) {
        this.activity = activity;
    }

    public static UpdateManager Builder(Activity activity) {
        return new UpdateManager(activity);
    }

    public UpdateManager mode(int mode) {
        this.mode = mode;
        return this;
    }

    public void start() {
        AppUpdateManager manager = appUpdateManager != null ? appUpdateManager : AppUpdateManagerFactory.create(activity);
        manager.getAppUpdateInfo().addOnSuccessListener(info -> {
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(mode)) {
                try {
                    manager.startUpdateFlowForResult(info, mode, activity, 1);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
