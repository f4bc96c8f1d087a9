package com.fd.selfieintruder.thirdeye.history;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fd.selfieintruder.thirdeye.SharePref;

import java.text.DateFormat;
import java.util.Date;

public class HistoryPager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String times = new SharePref(this).getUnlockTimes();
        if (times.isEmpty()) {
            text.setText("No unlock recorded");
        } else {
            for (String time : times.split(" ")) {
                text.append(DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(time))) + "\n");
            }
        }
        setContentView(text);
    }
}
