package com.brataro.adfairs.expoxxi.activities.menu.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.agenda.AgendaDetailsActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

/**
 * Lists the favourite events that have not ended yet, from every fair, and opens an event's
 * details on tap. The list reloads on every resume through LoadNotificationsRunnable.
 */
public class NotificationsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private EmptySpaceView mEmptySpaceView;
    private NotificationsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        setUpToolbarForBackBtn(R.string.main_menu_reminders);

        mEmptySpaceView = (EmptySpaceView) findViewById(R.id.empty_space_view);
        mEmptySpaceView.setTitleText(getString(R.string.notifications_no_reminders));
        mEmptySpaceView.setDescriptionText(getString(R.string.notifications_no_reminders_details));

        mListView = (ListView) findViewById(R.id.notifications_list);
        mAdapter = new NotificationsAdapter(this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        // Reloaded on every resume, so a reminder removed on the details screen is gone on return.
        ExecutorProvider.getInstance().execute(new LoadNotificationsRunnable());
    }

    @Override
    protected void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onNotificationsLoaded(LoadNotificationsRunnable.NotificationsLoadedEvent event) {
        mAdapter.setData(event.list);
        boolean empty = event.list.isEmpty();
        mEmptySpaceView.setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
        mListView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Event event = (Event) mAdapter.getItem(position);
        Intent intent = new Intent(this, AgendaDetailsActivity.class);
        intent.putExtra(AgendaDetailsActivity.EVENT_ID_KEY, event.eventID);
        intent.putExtra(AgendaDetailsActivity.EVENT_TYPE_KEY, event.getClass().equals(GlobalEvent.class) ?
                AgendaDetailsActivity.EventType.EVENT_TYPE_GLOBAL : AgendaDetailsActivity.EventType.EVENT_TYPE_EXHIBITOR);
        intent.putExtra(AgendaDetailsActivity.EVENT_FAIR_ID_KEY, event.fairID);
        intent.putExtra(AgendaDetailsActivity.ENABLED_KEY, true);
        startActivity(intent);
    }
}
