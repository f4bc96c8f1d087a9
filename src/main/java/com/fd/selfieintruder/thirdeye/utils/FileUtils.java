package com.fd.selfieintruder.thirdeye.utils;

import android.os.Environment;

public class FileUtils {
    public static final String INTRUDER_FOLDER = Environment.getExternalStorageDirectory()
            + "/Android/data/com.fd.selfieintruder.thirdeye/files/Intruder";
}
