package com.fd.selfieintruder.thirdeye.activity;

import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fd.selfieintruder.thirdeye.AdminReceiver;
import com.fd.selfieintruder.thirdeye.PhotosAdapter;
import com.fd.selfieintruder.thirdeye.R;
import com.fd.selfieintruder.thirdeye.SharePref;
import com.fd.selfieintruder.thirdeye.help_pager.HelpActivity;
import com.fd.selfieintruder.thirdeye.pager.ViewPagerActivity;
import com.fd.selfieintruder.thirdeye.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Grid of saved intruder photos, newest first, with a button that deletes all of them after a
 * confirmation dialog.
 */
public class IntruderActivity extends AppCompatActivity implements PhotosAdapter.ClickListener, View.OnClickListener {

    RecyclerView recyclerView;
    ComponentName adminReceiverComponent;
    DevicePolicyManager policyManager;
    private PhotosAdapter adapter;
    private List<File> list;
    private Context context;
    private Dialog deleteDialog;
    SharePref sharePref;
    RelativeLayout notFound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intruder);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        sharePref = new SharePref(this);
        context = this;
        findViewById(R.id.how).setOnClickListener(this);
        findViewById(R.id.clear).setOnClickListener(this);
        recyclerView = findViewById(R.id.recyclerViewPhotos);
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminReceiverComponent = new ComponentName(this, AdminReceiver.class);
        notFound = findViewById(R.id.not_found);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilding on every resume picks up photos captured while this screen was in the
        // background. Each call makes a fresh list, adapter and delete dialog.
        init();
    }

    private void init() {
        list = new ArrayList<>();
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new PhotosAdapter(context, list, this);
        recyclerView.setAdapter(adapter);
        initAdapter();
        deleteDialog();

    }

    private void deleteDialog() {
        deleteDialog = new Dialog(this, R.style.Theme_Dialog);
        deleteDialog.setContentView(R.layout.delete_layout);
        deleteDialog.findViewById(R.id.yes).setOnClickListener(this);
        deleteDialog.findViewById(R.id.no).setOnClickListener(this);
    }

    private void initAdapter() {
        File directory = new File(FileUtils.INTRUDER_FOLDER);
        File[] listFiles = directory.listFiles();
        // listFiles() returns null when the folder does not exist or cannot be read. That case is
        // shown the same way as having no photos.
        if (listFiles == null) {
            notFound.setVisibility(View.VISIBLE);
            return;
        }
        // Newest photos first
        Arrays.sort(listFiles, (File f1, File f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
        // Grid positions index into this newest-first order.
        Collections.addAll(list, listFiles);
        try {
            if (list.size() == 0) {
                notFound.setVisibility(View.VISIBLE);

            } else {
                notFound.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onItemClicked(int pos) {
        Intent intent = new Intent(context, ViewPagerActivity.class);
        // pos is the tapped grid position, which is also its index in the sorted list.
        intent.putExtra("position", pos);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.how:
                startActivity(new Intent(this, HelpActivity.class));
                break;
            case R.id.yes: {
                deleteDialog.dismiss();
                delete();
                break;
            }
            case R.id.no: {
                deleteDialog.dismiss();
                break;
            }
            case R.id.clear:
                // The confirmation dialog opens only when there is something to delete.
                if (list.size() > 0) {
                    deleteDialog.show();
                } else {
                    Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    /**
     * Deletes every listed file, then empties the list. After that the grid and the next clear
     * check both see zero items.
     */
    private void delete() {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).delete();
        }
        list.clear();
        adapter.notifyDataSetChanged();
        notFound.setVisibility(View.VISIBLE);
    }
}
