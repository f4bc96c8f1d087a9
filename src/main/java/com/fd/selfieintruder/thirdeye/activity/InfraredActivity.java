package com.fd.selfieintruder.thirdeye.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.*;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fd.selfieintruder.thirdeye.AdminReceiver;

import java.io.IOException;

public class InfraredActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private Camera camera;

    @Override
    protected void onResume() {
        super.onResume();
        if (Camera.getNumberOfCameras() == 0 || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            TextView text = new TextView(this);
            text.setText("No camera, or no permission to use it");
            setContentView(text);
            return;
        }
        camera = Camera.open(AdminReceiver.cameraId());
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
