/*
 * Side panel listing the same screens as Home, laid over the activity's content frame and hidden
 * until toggle shows it. Picking an entry hides the panel and opens that screen through Home.open.
 */
package com.selriria.library.activity.common;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.selriria.library.activity.Home;

public class SlidingMenu extends ListView {
	public SlidingMenu(final Activity activity) {
		super(activity);
		setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Home.ENTRIES));
		setBackgroundColor(Color.LTGRAY);
		setVisibility(View.GONE);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				toggle();
				Home.open(activity, position + 1);
			}
		});
		// Converts 240 density-independent pixels to physical pixels, e.g. 480 at density 2.0.
		// Because the panel is added last to the content frame, it draws above the views already
		// there.
		int width = (int) (240 * activity.getResources().getDisplayMetrics().density);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
				new FrameLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * GONE hides the panel and also removes it from layout and touch handling.
	 */
	public void toggle() {
		setVisibility(getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
