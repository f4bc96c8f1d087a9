package com.fd.selfieintruder.thirdeye.history;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fd.selfieintruder.thirdeye.SharePref;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryPager extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> times = new ArrayList<>();
        String stored = new SharePref(this).getUnlockTimes();
        if (stored.isEmpty()) {
            times.add("No unlock recorded");
        } else {
            for (String time : stored.split(" ")) {
                times.add(DateFormat.getDateTimeInstance().format(new Date(Long.parseLong(time))));
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, times));
        setContentView(list);
    }
}
