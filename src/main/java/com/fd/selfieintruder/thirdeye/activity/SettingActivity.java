package com.fd.selfieintruder.thirdeye.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.fd.selfieintruder.thirdeye.R;
import com.fd.selfieintruder.thirdeye.SharePref;
import com.fd.selfieintruder.thirdeye.help_pager.HelpActivity;

/**
 * Settings screen with three numeric choices, each picked in a radio dialog. It also has toggles
 * for notification, gallery and intruder capture. Every change is written to SharePref
 * immediately.
 */
public class SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    RadioGroup rdPic, rdMax, rdDelay;
    Dialog maxAttemptsDialog;
    Dialog numOfPicDialog;
    Dialog picDelayDialog;
    CheckBox notificationCheck;
    CheckBox galleryCheck;
    CheckBox intruderCheck;
    SharePref sharePref;
    LinearLayout numberOfPictures;
    LinearLayout pictureDelay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        sharePref = new SharePref(this);
        findViewById(R.id.number_of_pictures).setOnClickListener(this);
        findViewById(R.id.picture_delay).setOnClickListener(this);
        findViewById(R.id.max_attempt).setOnClickListener(this);
        findViewById(R.id.show_notification).setOnClickListener(this);
        findViewById(R.id.saved_to_gallery).setOnClickListener(this);
        findViewById(R.id.language).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.how_use).setOnClickListener(this);
        findViewById(R.id.intruder).setOnClickListener(this);
        notificationCheck = findViewById(R.id.check);
        intruderCheck = findViewById(R.id.intruder_check);
        galleryCheck = findViewById(R.id.gallery);
        // Initial states are set before the listeners are attached, so loading does not write the
        // values back.
        notificationCheck.setChecked(sharePref.getNotification());
        intruderCheck.setChecked(sharePref.getIntruder());
        galleryCheck.setChecked(sharePref.getGallery());
        intruderCheck.setOnCheckedChangeListener(this);
        notificationCheck.setOnCheckedChangeListener(this);
        galleryCheck.setOnCheckedChangeListener(this);
        // The dialogs are built once here and preselected from stored values. They must exist
        // before any row click tries to show them.
        numberOfPictures();
        maxAttempts();
        delayPictures();

    }

    private void delayPictures() {

        picDelayDialog = new Dialog(this);
        // The dialog cannot be cancelled, so only ok or cancel closes it.
        picDelayDialog.setCancelable(false);
        picDelayDialog.setContentView(R.layout.delay_dialog);
        rdDelay = picDelayDialog.findViewById(R.id.pic_group);
        int realDelay = sharePref.getDelay();
        // Strips the zeros from the stored delay to get the option number
        realDelay = Integer.parseInt(("" + realDelay).replace("0", ""));
        // Option numbers start at 1 and radio children at 0. A stored delay of 300 reduces to "3",
        // so child 2 is checked.
        realDelay--;
        RadioButton rb = (RadioButton) rdDelay.getChildAt(realDelay);
        rb.setChecked(true);
        picDelayDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picDelayDialog.dismiss();
                // The checked button is looked up by id inside the dialog. One button is always
                // checked, since one is preselected on load.
                RadioButton rb = picDelayDialog.findViewById(rdDelay.getCheckedRadioButtonId());
                Log.i("TAG", "delay : " + rb.getText().toString());
                // The stored delay is the chosen button's label, so labels must be plain integers.
                // Each label must also reduce to its option number once zeros are removed.
                sharePref.setDelay(Integer.parseInt(rb.getText().toString()));
            }
        });
        picDelayDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                picDelayDialog.dismiss();
            }
        });
    }

    private void numberOfPictures() {
        numOfPicDialog = new Dialog(this);
        numOfPicDialog.setCancelable(false);
        numOfPicDialog.setContentView(R.layout.pic_dialog);
        rdPic = numOfPicDialog.findViewById(R.id.pic_group);
        // The child index is the stored count minus one, so a stored count of 3 checks the third
        // button.
        RadioButton realPic = (RadioButton) rdPic.getChildAt(sharePref.getPicture() - 1);
        realPic.setChecked(true);
        numOfPicDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numOfPicDialog.dismiss();
                RadioButton rb = numOfPicDialog.findViewById(rdPic.getCheckedRadioButtonId());
                // The label text is saved as the count, so labels must read 1, 2, 3... in child
                // order for the next load to reselect the same button.
                sharePref.setPicture(Integer.parseInt(rb.getText().toString()));

            }
        });
        numOfPicDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                numOfPicDialog.dismiss();
            }
        });
    }

    private void maxAttempts() {
        maxAttemptsDialog = new Dialog(this);
        maxAttemptsDialog.setCancelable(false);
        maxAttemptsDialog.setContentView(R.layout.max_dialog);
        rdMax = maxAttemptsDialog.findViewById(R.id.pic_group);
        // This uses the same mapping as the picture count: stored attempts of 2 select the second
        // button.
        RadioButton realMax = (RadioButton) rdMax.getChildAt(sharePref.getAttempts() - 1);
        realMax.setChecked(true);
        maxAttemptsDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxAttemptsDialog.dismiss();
                RadioButton rb = maxAttemptsDialog.findViewById(rdMax.getCheckedRadioButtonId());
                // The label text becomes the stored attempt limit.
                sharePref.setAttempts(Integer.parseInt(rb.getText().toString()));
            }
        });
        maxAttemptsDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                maxAttemptsDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.number_of_pictures:
                numOfPicDialog.show();
                break;
            case R.id.picture_delay:
                picDelayDialog.show();
                break;
            case R.id.max_attempt:
                maxAttemptsDialog.show();
                break;
            case R.id.show_notification:
                // setChecked fires onCheckedChanged, which already saves the new value; this line
                // writes the same value a second time.
                notificationCheck.setChecked(!notificationCheck.isChecked());
                sharePref.setNotification(notificationCheck.isChecked());

                break;
            case R.id.saved_to_gallery:
                galleryCheck.setChecked(!galleryCheck.isChecked());
                sharePref.setGallery(galleryCheck.isChecked());
                break;
            case R.id.rate:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                break;
            case R.id.share:
                Intent intent = new Intent(this, ShareActivity.class);
                // The "path" extra carries this fixed text rather than a file path.
                intent.putExtra("path", "share third eye");
                startActivity(intent);
                break;
            case R.id.language:
                startActivity(new Intent(this, LanguageActivity.class));
                break;
            case R.id.how_use:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.intruder:
                intruderCheck.setChecked(!intruderCheck.isChecked());
                sharePref.setIntruder(intruderCheck.isChecked());
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.check:
                Log.i("TAG", "notification : " + isChecked);

                sharePref.setNotification(isChecked);
                break;
            case R.id.gallery:
                sharePref.setGallery(isChecked);
                Log.i("TAG", "gallery : " + isChecked);
                break;
            case R.id.intruder_check:
                sharePref.setIntruder(isChecked);
                Log.i("TAG", "intruder : " + isChecked);
                break;
        }
    }
}
