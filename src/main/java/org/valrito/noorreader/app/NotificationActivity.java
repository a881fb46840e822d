/*
 * Lists notifications in a ListView whose rows can be swiped away one at a time or cleared all at
 * once from the menu. An EventBus subscriber, registered in onCreate and removed in onDestroy,
 * refreshes the adapter when the book service posts the first constant of its event type. Taps on
 * a row go to a separate click listener.
 */
package org.valrito.noorreader.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import org.valrito.noorreader.bookserivce.BookService;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.valrito.noorreader.R;

import unnamed.BaseActivity;
import unnamed.SwipeDismissListViewTouchListener;
import unnamed.NotificationAdapter;
import unnamed.NotificationItemClickListener;

public class NotificationActivity extends BaseActivity {

	public ListView listView;
	public NotificationAdapter adapter;
	
	public Object eventSubscriber = new Object() {
		
		@Subscribe(threadMode = ThreadMode.MAIN)
		public void onEvent(BookService.BookServiceEvent event) {
			// Ordinal 0 is the first constant declared in BookServiceEvent; other events are
			// ignored.
			if (event.ordinal() == 0) {
				adapter.refresh();
			}
		}
		
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setTitle(R.string.title_notifications);
		setContentView(R.layout.activity_notification);
		enableParentActivity(true);

		listView = (ListView) findViewById(R.id.list);
		adapter = new NotificationAdapter(this);
		listView.setAdapter(adapter);
		
		SwipeDismissListViewTouchListener touchListener =
        new SwipeDismissListViewTouchListener(
                listView,
                new SwipeDismissListViewTouchListener.DismissCallbacks() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Every row may be swiped away.
                        return true;
                    }
                    @Override
                    public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                        // Positions arrive highest first, so each removal leaves the indices still
                        // to be removed unchanged; e.g. [5, 2] removes row 5, and row 2 is still
                        // row 2.
                        for (int position : reverseSortedPositions) {
                        	adapter.remove(position);
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
		listView.setOnTouchListener(touchListener);
		listView.setOnItemClickListener(new NotificationItemClickListener(this));
		
		EventBus.getDefault().register(eventSubscriber);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.notification_menu, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(eventSubscriber);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		closeDrawer();
		switch (item.getItemId()) {
		// Home finishes and then, through break, still reaches the superclass handler; only the
		// clear action returns early.
		case android.R.id.home:
			finish();
			break;
		case R.id.action_clear_notification:
			adapter.clear();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		// Marks this screen in the drawer before the superclass resume runs.
		Configuration.getInstance().setSelectedDrawerItem(R.string.title_notifications);
		super.onResume();
	}
	
	
	
}
