package com.fd.selfieintruder.thirdeye.help_pager;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.fd.selfieintruder.thirdeye.R;
import com.fd.selfieintruder.thirdeye.pager.PagesAdapter;

public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] pages = getResources().getStringArray(R.array.help);
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagesAdapter(pages.length, position -> {
            TextView text = new TextView(this);
            text.setText(pages[position]);
            return text;
        }));
        setContentView(pager);
    }
}
