/*
 * Browses folders starting at external storage. show lists the subfolders of one directory and
 * remembers it as current. A tap descends into the tapped folder, and the button returns current's
 * path relative to root. The folder list and the adapter are rebuilt on every show, so a tapped
 * position always indexes the list on screen.
 */
package com.caldanor.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.caldanor.videotomp3.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The output-folder chooser. It lists the folders under external storage and opens one on a tap.
 * The button answers the folder shown, relative to external storage, as "GetFileName".
 */
public class list_filemanag extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    File root, current;
    List<String> folders;
    TextView folderPath;
    ListView folderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilsone.langInit(this);
        setContentView(R.layout.list_filemanag);
        folderPath = (TextView) findViewById(R.id.folder_path);
        folderList = (ListView) findViewById(R.id.folder_list);
        folderList.setOnItemClickListener(this);
        findViewById(R.id.choose_folder).setOnClickListener(this);
        root = Environment.getExternalStorageDirectory();
        show(root);
    }

    void show(File dir) {
        current = dir;
        folderPath.setText(dir.getPath());
        folders = new ArrayList<String>();
        // listFiles returns null when the directory cannot be read, which leaves the list empty
        // instead of failing.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    folders.add(f.getName());
                }
            }
        }
        // String order is case-sensitive, so "Zed" sorts before "alpha".
        Collections.sort(folders);
        folderList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, folders));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        show(new File(current, folders.get(position)));
    }

    @Override
    public void onClick(View v) {
        // With root /storage/emulated/0 and current /storage/emulated/0/Music/Rock, this gives
        // "/Music/Rock" and then "Music/Rock"; at root itself the answer is "". It relies on
        // current always lying under root, which holds because show only gets root or a child of
        // current.
        String relative = current.getAbsolutePath().substring(root.getAbsolutePath().length());
        Intent result = new Intent();
        result.putExtra("GetFileName", relative.replaceFirst("^/", ""));
        setResult(RESULT_OK, result);
        finish();
    }
}
