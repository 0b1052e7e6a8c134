/*
 * Shows the bookshelf layout with no data loading and no handlers.
 */
package cn.dorreza.library;

import android.os.Bundle;

public class BookShelfActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_shelf);
	}

	@Override
	protected String getTag() {
		return null;
	}
}
