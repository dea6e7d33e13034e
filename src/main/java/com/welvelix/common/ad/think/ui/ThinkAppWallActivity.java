/*
 * Builds the app wall in code, without a layout file. The promoted apps' titles fill a plain list,
 * a tap opens that app's promoteUrl with ACTION_VIEW, and a "-" text stands in when the list is
 * empty.
 */
package com.welvelix.common.ad.think.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvelix.common.ad.think.PromoteAppManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app wall: the maker's other apps, each opening its store page. With no promoted apps the
 * wall shows an empty list.
 */
public class ThinkAppWallActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once at creation; the list is not refreshed while the activity lives, and its order
        // gives the row positions used on tap.
        final List<PromoteAppManager.PromoteApp> apps = PromoteAppManager.getInstance(this).getPromoteApps();
        List<String> titles = new ArrayList<>();
        for (PromoteAppManager.PromoteApp app : apps) {
            titles.add(app.title);
        }
        ListView listView = new ListView(this);
        TextView emptyView = new TextView(this);
        emptyView.setText("-");
        // ListView hides this view while it has rows and shows it otherwise; it still has to be
        // added to the layout below to appear.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes apps directly because titles was built from apps in the same
                // order.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps.get(position).promoteUrl)));
            }
        });
        FrameLayout content = new FrameLayout(this);
        content.addView(listView);
        content.addView(emptyView);
        setContentView(content);
    }
}
