/*
 * Shows conference standings for the current sport, or a fixed unsupported state when there is no
 * current sport or it is the all-sports entry. Support is decided once in onCreate, and every
 * later step checks that flag before touching the list views or loading. The provider is created
 * on attach and destroyed on detach, and the first load runs in onActivityCreated after
 * initComponent has found the views. One callback handles every load: it toggles the loading state
 * and then binds the result through a lazily created adapter. Tapping the info block opens the
 * standings key dialog, guarded against adding it twice.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.Standings;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.StandingsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseLoadingListFragment;
import com.garlavo.collegesports.ui.widget.LoadingLayout;
import com.garlavo.framework.ui.dp.DataProviderStatus;

import java.util.List;

public class StandingsFragment extends CSBaseLoadingListFragment<ListView> implements View.OnClickListener
{

    /**
     * Created in onAttach and released in onDetach; onActivityCreated and onRefresh use it only
     * when supported.
     */
    private StandingsDP mStandingsDP;

    private ListView mStandingsListView;

    /**
     * Created on the first successful load and reused for every later result.
     */
    private StandingsAdapter mAdapter;

    private LinearLayout mStandingsListTitle;

    /**
     * Tappable block that opens the key dialog; wired only in supported mode.
     */
    private LinearLayout mInfoBlock;

    /**
     * Created in initComponent only when supported, so it stays null otherwise.
     */
    private StandingsKeyDialogFragment mInfoDialog;

    /**
     * Fixed for the fragment's life in onCreate; it picks between the list and the unsupported
     * state.
     */
    private boolean mSupported;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        // The provider is tied to this fragment and the host activity.
        mStandingsDP = CSDataProviderFactory.getInstance().createDataProvider(getActivity(), this,
                StandingsDP.class);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Destroy before dropping the reference so the provider stops serving this fragment.
        mStandingsDP.destroy();
        mStandingsDP = null;

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final Sports.Sport sport = SportsManager.getDefault().findCurrentSport();
        // False both when no sport is current and when the current sport is the all-sports entry.
        mSupported = sport != null && !sport.isAll();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_standings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initComponent reads them
        // through getView, available by now.
        initComponent();

        if (mSupported)
        {
            // setLoaded(false) returns the callback itself, so the first load starts from the
            // unloaded state and may hide content while it runs.
            mStandingsDP.loadHeadLines(mStandingsCallback.setLoaded(false));
        }
    }

    private void initComponent()
    {
        // Supported mode looks up and wires the list views; the other branch only configures the
        // empty view.
        if (mSupported)
        {
            final View v = getView();
            mStandingsListView = (ListView) v.findViewById(R.id.standings_list);
            mStandingsListTitle = (LinearLayout) v.findViewById(R.id.standings_list_title);
            mInfoBlock = (LinearLayout) v.findViewById(R.id.standings_info_block);

            mInfoBlock.setOnClickListener(this);
            // One dialog instance is kept and reshown, so onClick can test whether it is already
            // added.
            mInfoDialog = new StandingsKeyDialogFragment();
        } else
        {
            // Unsupported mode ends any loading indicator and never loads, leaving the empty view
            // as the page.
            stopRefreshing();
            setContentShown(false);

            final LoadingLayout loading = getEmpty();
            if (loading != null)
            {
                // Disabled so the empty view shows only the fixed unsupported icon and messages.
                loading.setEnabled(false);
                loading.setMessageShown(true);
                loading.setIcon(R.drawable.app_loading_icon_no_sport_selected);
                loading.setPrimaryMessage(R.string.LOADING_NO_STANDINGS_UNSUPPORTED_P);
                loading.setSecondaryMessage(R.string.LOADING_NO_STANDINGS_UNSUPPORTED_S);
            }
        }
    }

    /**
     * Shared by the first load and each refresh; isLoaded decides whether loading hides the
     * current list.
     */
    private final CSDataProviderCallback<List<Standings>> mStandingsCallback = new CSDataProviderCallback<List<Standings>>()
                                                                             {
                                                                                 @Override
                                                                                 public void onPreExecute(
                                                                                         DataProviderStatus status)
                                                                                 {
                                                                                     // A load the provider does not flag as refreshing
                                                                                     // counts as full, which may hide content before the
                                                                                     // first success.
                                                                                     final boolean fullRefresh = !status
                                                                                             .isRefreshing();
                                                                                     startRefreshing(fullRefresh);
                                                                                     if (fullRefresh && !isLoaded())
                                                                                     {
                                                                                         setContentShown(false);
                                                                                         if (getEmpty() != null)
                                                                                         {
                                                                                             getEmpty()
                                                                                                     .setMessageShown(
                                                                                                             false);
                                                                                         }
                                                                                     }
                                                                                 }

                                                                                 @Override
                                                                                 public void onError(
                                                                                         DataProviderStatus status)
                                                                                 {
                                                                                     stopRefreshing();
                                                                                     // A refresh error, or any error after a success,
                                                                                     // keeps the list; only a failed first load shows the
                                                                                     // error message.
                                                                                     if (!status.isRefreshing()
                                                                                             && !isLoaded())
                                                                                     {
                                                                                         setContentShown(false);
                                                                                         if (getEmpty() != null)
                                                                                         {
                                                                                             getEmpty()
                                                                                                     .setMessageShown(
                                                                                                             true);
                                                                                         }
                                                                                     }
                                                                                 }

                                                                                 @Override
                                                                                 public void onPostExecute(
                                                                                         List<Standings> result,
                                                                                         DataProviderStatus status)
                                                                                 {
                                                                                     // Marks the fragment loaded, so later full reloads
                                                                                     // keep the list visible while loading.
                                                                                     setLoaded(true);
                                                                                     stopRefreshing();
                                                                                     setContentShown(true);

                                                                                     // The column titles stay hidden until the first data
                                                                                     // arrives.
                                                                                     mStandingsListTitle
                                                                                             .setVisibility(View.VISIBLE);

                                                                                     // getActivity is used only on the first success,
                                                                                     // when the adapter is built.
                                                                                     if (mAdapter == null)
                                                                                         mAdapter = new StandingsAdapter(
                                                                                                 getActivity());

                                                                                     // The adapter is set again on every result, even
                                                                                     // when it is already attached.
                                                                                     mStandingsListView
                                                                                             .setAdapter(mAdapter);
                                                                                     // The new result replaces what the adapter showed
                                                                                     // before.
                                                                                     mAdapter.setData(result, true);
                                                                                 }
                                                                             };

    @Override
    protected void onRefresh(boolean force)
    {
        // In unsupported mode a refresh request does nothing.
        if (mSupported)
            mStandingsDP.loadHeadLines(mStandingsCallback);
    }

    @Override
    public void onClick(View v)
    {
        // Stays null in unsupported mode, where no click listener is registered anyway. The key is
        // added at once, so a quick second tap finds it added and does not add it again.
        if (mInfoDialog != null && !mInfoDialog.isAdded())
        {
            mInfoDialog.show(getActivity().getSupportFragmentManager(), "standings key");
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * View holder caching the six column views of a row so getView does not search the row on each
     * bind.
     */
    private class StandingsHolder
    {
        private TextView name;
        private TextView confRec;
        private TextView conf;
        private TextView confStrk;
        private TextView ovrRec;
        /**
         * Shows the overall percentage, while ovrRec shows the overall record; conf and confRec
         * split the same way.
         */
        private TextView ovr;

        public StandingsHolder(View view)
        {
            name = (TextView) view.findViewById(R.id.standings_name);
            confRec = (TextView) view.findViewById(R.id.standings_conf_rec);
            conf = (TextView) view.findViewById(R.id.standings_conf);
            confStrk = (TextView) view.findViewById(R.id.standings_conf_strk);
            ovrRec = (TextView) view.findViewById(R.id.standings_ovr_rec);
            ovr = (TextView) view.findViewById(R.id.standings_ovr);
        }
    }

    private class StandingsAdapter extends CommonAdapter<Standings>
    {

        public StandingsAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            StandingsHolder holder = null;

            // Rows are inflated only when no recycled view exists; a recycled row brings its
            // holder in its tag.
            if (convertView == null)
            {
                convertView = getInflater().inflate(R.layout.item_standings, parent, false);
                holder = new StandingsHolder(convertView);
                convertView.setTag(holder);
            } else
            {
                holder = (StandingsHolder) convertView.getTag();
            }

            // The item at this position fills every column.
            final Standings standings = getItem(position);

            holder.name.setText(standings.getName());
            holder.confRec.setText(standings.getConferenceRecord());
            holder.conf.setText(standings.getConferencePct());
            holder.confStrk.setText(standings.getConferenceStreak());
            holder.ovr.setText(standings.getOverallPct());
            holder.ovrRec.setText(standings.getOverallRecord());
            // Background alternates by position, e.g. rows 0 and 2 share the first colour, row 1
            // takes opaque white.
            if (position % 2 == 0)
                convertView.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
            else
                convertView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));

            return convertView;
        }
    }
}
