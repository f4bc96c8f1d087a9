package com.fd.selfieintruder.thirdeye.activity;

import android.os.Bundle;
import android.widget.*;

import androidx.appcompat.app.*;
import androidx.core.os.LocaleListCompat;

public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new String[]{"English", "Español"}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags(position == 0 ? "en" : "es"));
            finish();
        });
        setContentView(list);
    }
}
