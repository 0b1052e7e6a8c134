/*
 * Stand-in for Umeng's feedback screen (com.umeng.fb.ConversationActivity): a plain screen, built in
 * code, listing what the user has sent before and taking a new message, kept in the preferences file
 * "umeng_fb" on the device.
 */
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class ConversationActivity extends Activity {

    private SharedPreferences prefs;
    private final ArrayList<String> sent = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("意见反馈");
        prefs = getSharedPreferences("umeng_fb", MODE_PRIVATE);
        try {
            JSONArray saved = new JSONArray(prefs.getString("sent", "[]"));
            for (int i = 0; i < saved.length(); i++) {
                sent.add(saved.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, sent);
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        final EditText input = new EditText(this);
        input.setHint("请输入您的意见");
        root.addView(input);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (text.length() > 0) {
                    sent.add(text);
                    prefs.edit().putString("sent", new JSONArray(sent).toString()).commit();
                    adapter.notifyDataSetChanged();
                    input.setText("");
                }
            }
        });
        root.addView(send);
        setContentView(root);
    }
}
