package com.fd.selfieintruder.thirdeye.activity;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.fd.selfieintruder.thirdeye.AdminReceiver;
import com.fd.selfieintruder.thirdeye.R;
import com.fd.selfieintruder.thirdeye.help_pager.HelpActivity;
import com.fd.selfieintruder.thirdeye.history.HistoryPager;
import com.fd.selfieintruder.thirdeye.updatemanager.UpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    ComponentName adminReceiverComponent;
    DevicePolicyManager policyManager;
    private UpdateManager mUpdateManager;
    /**
     * Which screen to open once the interstitial ad closes: "selfie", "settings" or "device".
     */
    private String lastEvent;

    /**
     * Removes the given receiver as an active device admin.
     *
     * @param context        The context to use
     * @param adminComponent The component of the device admin receiver
     */
    private static void removeAdmin(Context context, ComponentName adminComponent) {
        DevicePolicyManager dpm = (DevicePolicyManager) context
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        // This only drops admin status and does not uninstall. Android refuses to uninstall a
        // package while its receiver is an active device admin.
        dpm.removeActiveAdmin(adminComponent);

    }

    @Override
    protected void onReady() {
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminReceiverComponent = new ComponentName(this, AdminReceiver.class);
        mUpdateManager = UpdateManager.Builder(this).mode(AppUpdateType.FLEXIBLE);
        mUpdateManager.start();
        if (!isActiveAdmin()) {
            startActivity(new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
                    .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminReceiverComponent));
        }
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= 33
                && checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS}, 1);
        }

        findViewById(R.id.uninstall).setOnClickListener(this);
        findViewById(R.id.help).setOnClickListener(this);
        findViewById(R.id.unlock_time).setOnClickListener(this);
        findViewById(R.id.intruder_selfie).setOnClickListener(this);
        findViewById(R.id.settings).setOnClickListener(this);
        findViewById(R.id.device_detector).setOnClickListener(this);
        findViewById(R.id.infrared_detector).setOnClickListener(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_detector:
                lastEvent = "device";
                // Opening the screen waits until onInterstitialAdClosed.
                showInterstitialAd();
                break;
            case R.id.help: {
                startActivity(new Intent(this, HelpActivity.class));
                break;
            }
            case R.id.infrared_detector:
                startActivity(new Intent(this, InfraredActivity.class));
                break;
            case R.id.intruder_selfie:
                lastEvent = "selfie";
                showInterstitialAd();
                break;
            case R.id.settings:
                lastEvent = "settings";
                showInterstitialAd();
                break;
            case R.id.uninstall: {
                uninstallApp();
                break;
            }
            case R.id.unlock_time:
                startActivity(new Intent(this, HistoryPager.class));
                break;
        }
    }

    /**
     * Uninstalling takes two presses. While admin is active, the first press only revokes it. Once
     * admin is inactive, the system uninstall prompt opens for this package.
     */
    private void uninstallApp() {


        if (isActiveAdmin()) {
            removeAdmin(context, adminReceiverComponent);

        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_DELETE);
                // The "package:" URI names this app as the one to remove.
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);

            } catch (Exception e) {
                // If no activity handles the delete intent, the user is told to uninstall from
                // system settings instead.
                e.printStackTrace();
                Toast.makeText(context, "Now uninstall from setting/apps", Toast.LENGTH_SHORT).show();
            }

        }
    }

    private boolean isActiveAdmin() {
        return policyManager.isAdminActive(adminReceiverComponent);

    }

    @Override
    protected void onInterstitialAdClosed() {
        super.onInterstitialAdClosed();
        // These cases must match the strings set in onClick; any other value opens nothing.
        switch (lastEvent) {
            case "selfie":
                startActivity(new Intent(this, IntruderActivity.class));
                break;
            case "settings":
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case "device":
                startActivity(new Intent(this, DeviceDetectorActivity.class));
                break;
        }
    }

    @Override
    protected int getResId() {
        return R.layout.activity_main;
    }
}
