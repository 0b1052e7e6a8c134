/*
 * Stand-in for the MultiImageSelector library's picker (me.nereo.multi_image_selector), which is not
 * served on Maven Central: a plain screen, built in code, listing the image files on the device's
 * storage, newest first. A tap returns the chosen path as RESULT_OK with the string list extra
 * "select_result" (the app picks one picture at a time). The camera ("show_camera") is not offered:
 * devices are not rebuilt here.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<File> images = new ArrayList<File>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        collect(Environment.getExternalStorageDirectory(), 0);
        Collections.sort(images, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
            }
        });
        ArrayList<String> names = new ArrayList<String>();
        for (File f : images) {
            names.add(f.getName());
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView empty = new TextView(this);
        empty.setText("没有找到图片");
        empty.setPadding(24, 24, 24, 24);
        root.addView(empty);
        ListView list = new ListView(this);
        list.setEmptyView(empty);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(images.get(position).getAbsolutePath());
                Intent data = new Intent();
                data.putStringArrayListExtra("select_result", paths);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(root);
    }

    /** Image files under the folder, hidden folders left out, a few levels deep. */
    private void collect(File dir, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null || depth > 4) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (f.isDirectory()) {
                if (!name.startsWith(".")) {
                    collect(f, depth + 1);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                images.add(f);
            }
        }
    }
}
