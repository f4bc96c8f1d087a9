package com.fd.selfieintruder.thirdeye.activity;

import android.hardware.*;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DeviceDetectorActivity extends AppCompatActivity implements SensorEventListener {
    private SensorManager sensorManager;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sensorManager = getSystemService(SensorManager.class);
        text = new TextView(this);
        setContentView(text);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        if (sensor == null) {
            text.setText("No magnetometer on this phone");
        } else {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] v = event.values;
        double strength = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        text.setText(String.format("%.1f µT%s", strength, strength > 100 ? "\nDevice near" : ""));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
