/*
 * Shows a searchable list of help items. onCreate wires the views and starts a search with an
 * empty query. Each search cancels the running KnowledgeListTask, if any, and starts a new one
 * with the configured domain and secret key. The task answers through onItems or onError, which
 * hide the loading indicator and then either fill the adapter or show a tip. onDestroy cancels the
 * last task.
 */
package cn.udesk.saas.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.udesk.saas.sdk.ResourceHelper;

/**
 * The help screen: lists the help articles on opening and searches them by the words typed in
 * (KnowledgeListTask), showing their subjects through HelperItemAdapter.
 */
public class HelperActivity extends Activity implements KnowledgeListTask.OnKnowledgeListener {

	private ResourceHelper resources;
	private HelperItemAdapter adapter;
	private EditText searchInput;
	private TextView tipView;
	private View loadingView;
	private KnowledgeListTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resources = ResourceHelper.getResIdLoaderInstance(this);
		setContentView(resources.getResLayoutID("udesk_activity_helper"));
		searchInput = (EditText) findViewById(resources.getResIdID("udesk_helper_search_input"));
		tipView = (TextView) findViewById(resources.getResIdID("udesk_navi_may_search_fail"));
		loadingView = findViewById(resources.getResIdID("udesk_helper_loading"));
		adapter = new HelperItemAdapter(this);
		((ListView) findViewById(resources.getResIdID("udesk_helper_list"))).setAdapter(adapter);
		findViewById(resources.getResIdID("udesk_helper_search_button")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search(searchInput.getText().toString().trim());
			}
		});
		// An empty query loads the initial list when the screen opens.
		search("");
	}

	private void search(String query) {
		// Only the latest task is kept; the previous one is cancelled before its reference is
		// replaced.
		if (task != null) {
			task.cancelRequest();
		}
		tipView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
		task = new KnowledgeListTask(this);
		task.execute(SessionConfig.getInstance().getDomain(), SessionConfig.getInstance().getSecretKey(), query);
	}

	@Override
	public void onItems(HelperItem[] items) {
		loadingView.setVisibility(View.GONE);
		adapter.setItems(items);
		// A null array counts as no results and shows the empty-search tip; the adapter is still
		// handed the null.
		if (items == null) {
			showTip(getString(resources.getResStringID("udesk_helper_search_empty")));
		}
	}

	@Override
	public void onError(String message) {
		loadingView.setVisibility(View.GONE);
		// Falls back to the generic failure text when the task supplies no message.
		showTip(TextUtils.isEmpty(message) ? getString(resources.getResStringID("udesk_helper_get_list_failed")) : message);
	}

	private void showTip(String text) {
		tipView.setText(text);
		tipView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		if (task != null) {
			task.cancelRequest();
		}
		super.onDestroy();
	}
}
