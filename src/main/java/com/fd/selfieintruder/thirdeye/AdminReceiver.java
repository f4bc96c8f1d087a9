package com.fd.selfieintruder.thirdeye;

import android.app.*;
import android.app.admin.*;
import android.content.*;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.*;
import android.provider.MediaStore;

import com.fd.selfieintruder.thirdeye.activity.IntruderActivity;
import com.fd.selfieintruder.thirdeye.utils.FileUtils;

import java.io.*;

public class AdminReceiver extends DeviceAdminReceiver {

    public static int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        new SharePref(context).addUnlockTime(System.currentTimeMillis());
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        SharePref sharePref = new SharePref(context);
        int failed = context.getSystemService(DevicePolicyManager.class).getCurrentFailedPasswordAttempts();
        if (sharePref.getIntruder() && failed >= sharePref.getAttempts()) {
            takePicture(context, sharePref, goAsync(), sharePref.getPicture());
        }
    }

    private void takePicture(Context context, SharePref sharePref, PendingResult result, int left) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            Camera camera = Camera.open(cameraId());
            try {
                camera.setPreviewTexture(new SurfaceTexture(0));
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
            camera.takePicture(null, null, (data, cam) -> {
                cam.release();
                save(context, sharePref, data, left);
                if (left > 1) {
                    takePicture(context, sharePref, result, left - 1);
                    return;
                }
                if (sharePref.getNotification()) {
                    showNotification(context);
                }
                result.finish();
            });
        }, sharePref.getDelay());
    }

    private void save(Context context, SharePref sharePref, byte[] data, int left) {
        File folder = new File(FileUtils.INTRUDER_FOLDER);
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, System.currentTimeMillis() + "_" + left + ".jpg"))) {
            out.write(data);
            if (sharePref.getGallery()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                ContentResolver resolver = context.getContentResolver();
                try (OutputStream gallery = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values))) {
                    gallery.write(data);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showNotification(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("intruder", "Intruder", NotificationManager.IMPORTANCE_DEFAULT));
        Intent intent = new Intent(context, IntruderActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        manager.notify(1, new Notification.Builder(context, "intruder")
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle("Intruder photo taken")
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .build());
    }
}
