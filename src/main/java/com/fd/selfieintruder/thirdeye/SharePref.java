package com.fd.selfieintruder.thirdeye;

import android.content.*;

public class SharePref {
    private final SharedPreferences pref;

    public SharePref(Context context) {
        pref = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean getNotification() {
        return pref.getBoolean("notification", true);
    }

    public void setNotification(boolean notification) {
        pref.edit().putBoolean("notification", notification).apply();
    }

    public boolean getGallery() {
        return pref.getBoolean("gallery", false);
    }

    public void setGallery(boolean gallery) {
        pref.edit().putBoolean("gallery", gallery).apply();
    }

    public boolean getIntruder() {
        return pref.getBoolean("intruder", true);
    }

    public void setIntruder(boolean intruder) {
        pref.edit().putBoolean("intruder", intruder).apply();
    }

    public int getDelay() {
        return pref.getInt("delay", 100);
    }

    public void setDelay(int delay) {
        pref.edit().putInt("delay", delay).apply();
    }

    public int getPicture() {
        return pref.getInt("picture", 1);
    }

    public void setPicture(int picture) {
        pref.edit().putInt("picture", picture).apply();
    }

    public int getAttempts() {
        return pref.getInt("attempts", 2);
    }

    public void setAttempts(int attempts) {
        pref.edit().putInt("attempts", attempts).apply();
    }

    public String getUnlockTimes() {
        return pref.getString("unlocks", "");
    }

    public void addUnlockTime(long time) {
        pref.edit().putString("unlocks", (time + " " + getUnlockTimes()).trim()).apply();
    }
}
