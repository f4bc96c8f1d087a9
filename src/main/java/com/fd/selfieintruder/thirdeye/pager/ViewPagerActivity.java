package com.fd.selfieintruder.thirdeye.pager;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.*;
import androidx.viewpager.widget.ViewPager;

import com.fd.selfieintruder.thirdeye.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

public class ViewPagerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File[] photos = new File(FileUtils.INTRUDER_FOLDER).listFiles();
        Arrays.sort(photos, (File f1, File f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagesAdapter(photos.length, position -> {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(photos[position].getPath()));
            return image;
        }));
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(pager);
        WindowCompat.getInsetsController(getWindow(), pager).hide(WindowInsetsCompat.Type.systemBars());
    }
}
