package com.fd.selfieintruder.thirdeye.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the ad network, none is linked: showInterstitialAd() goes straight on.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getResId());
        onReady();
    }

    protected abstract int getResId();

    protected abstract void onReady();

    protected void showInterstitialAd() {
        onInterstitialAdClosed();
    }

    protected void onInterstitialAdClosed() {
    }
}
