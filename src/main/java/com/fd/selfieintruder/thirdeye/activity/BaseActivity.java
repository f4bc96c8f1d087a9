package com.fd.selfieintruder.thirdeye.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the layout from getResId() and calls onReady(). No ad network is linked in this build, so
 * showInterstitialAd() shows nothing and goes straight on to onInterstitialAdClosed().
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
