/*
 * One page of the attachments pager, listing the attachments of its section. It reads its section
 * number from the arguments in onCreateView, then in onActivityCreated pulls its list from the
 * host activity through AttachmentsProvider and binds it to AttachmentsListAdapter. While resumed
 * it listens for AttachmentsRefreshEvent and refills the adapter from the provider. Clicks and
 * long presses go, with the section number, to a host that implements AttachmentClickedListener.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.CheckinAttachment;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.bus.AttachmentsRefreshEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import timber.log.Timber;

public class AttachmentsFragment extends ListFragment {

    public static final String ARG_SECTION_NUMBER = "arg_section_number";

    private ArrayList<CheckinAttachment> mList;
    private AttachmentsListAdapter mAdapter;
    /**
     * Stays -1 when no section argument is present, and the provider then returns an empty list.
     */
    private int mSectionNumber = -1;

    public AttachmentsFragment() {
    }

    /**
     * The section is passed through arguments, which Android keeps when it recreates the fragment.
     */
    public static AttachmentsFragment newInstance(int sectionNumber) {
        AttachmentsFragment fragment = new AttachmentsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.attachments_fragment, null);

        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_SECTION_NUMBER)) {
            // Read here so the section is known before onActivityCreated makes the first
            // getAttachments call.
            mSectionNumber = args.getInt(ARG_SECTION_NUMBER);
        }

        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList = getAttachments();

        mAdapter = new AttachmentsListAdapter(getActivity(), mList);
        // With automatic notifying off, the clear and addAll in onAttachmentsRefreshEvent reach
        // the list through the single explicit notifyDataSetChanged.
        mAdapter.setNotifyOnChange(false);
        setListAdapter(mAdapter);

        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Activity activity = getActivity();
                // A host that does not implement the listener gets no callbacks, and taps do
                // nothing.
                if (activity != null && activity instanceof AttachmentClickedListener) {
                    AttachmentClickedListener attachmentsActivity = (AttachmentClickedListener)activity;
                    attachmentsActivity.onAttachmentClicked(mSectionNumber, (CheckinAttachment) mAdapter.getItem(position));
                }
            }
        });


        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Activity activity = getActivity();
                if (activity != null && activity instanceof AttachmentClickedListener) {
                    AttachmentClickedListener attachmentsActivity = (AttachmentClickedListener)activity;
                    attachmentsActivity.onAttachmentLongClicked(mSectionNumber, (CheckinAttachment) mAdapter.getItem(position));
                }
                // Returning true consumes the long press, so no normal click fires afterwards.
                return true;
            }
        });

    }

    @Override
    public void onStart() {
        super.onStart();

        TrackerUtils.sendScreenName(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a refresh posted while paused is missed; the host
        // reloads and posts again on its next resume.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onAttachmentsRefreshEvent(AttachmentsRefreshEvent attachmentsRefreshEvent) {
        Timber.d("onAttachmentsRefreshEvent");

        mList = getAttachments();
        // The adapter exists only after onActivityCreated has run.
        if (mAdapter != null) {
            // The adapter's contents are replaced from the fresh list that getAttachments returns.
            mAdapter.clear();
            mAdapter.addAll(mList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private ArrayList<CheckinAttachment> getAttachments() {
        ArrayList<CheckinAttachment> toRet;
        final Activity activity = getActivity();
        if (activity != null) {
            // The host must implement AttachmentsProvider; the cast is unchecked.
            AttachmentsProvider attachmentsActivity = (AttachmentsProvider) getActivity();
            toRet = attachmentsActivity.getAttachments(mSectionNumber);
        } else {
            toRet = new ArrayList<>();
        }
        return toRet;
    }

    /**
     * Returns the attachments for one page index; the host returns a new list on each call.
     */
    public interface AttachmentsProvider {
        ArrayList<CheckinAttachment> getAttachments(int sectionNumber);
    }

    /**
     * Receives taps and long presses together with the page's section number.
     */
    public interface AttachmentClickedListener {
        void onAttachmentClicked(int sectionNumber, CheckinAttachment attachment);
        void onAttachmentLongClicked(int sectionNumber, CheckinAttachment attachment);
    }
}
