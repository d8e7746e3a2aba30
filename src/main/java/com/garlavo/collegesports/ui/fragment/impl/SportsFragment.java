/*
 * Shows a list of sports, marks one as selected and tells the host which sport the user picked.
 * When attached, it gets the host callback and a data provider. When its view is built, it creates
 * the adapter and asks the provider for the sports, passing in the manager's current sport. The
 * load result first sets the selection, with user false, and then fills the adapter. A row click
 * sets the selection with user true and redraws the rows. Each selection is written back to the
 * manager, which keeps the manager and this list on the same sport.
 */
package com.garlavo.collegesports.ui.fragment.impl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavo.android.collegesports.wmu.free.R;
import com.garlavo.collegesports.application.manager.impl.SportsManager;
import com.garlavo.collegesports.assist.CommonAdapter;
import com.garlavo.collegesports.bean.Sports;
import com.garlavo.collegesports.bean.collection.SelectedGroup;
import com.garlavo.collegesports.dp.CSDataProviderCallback;
import com.garlavo.collegesports.dp.CSDataProviderFactory;
import com.garlavo.collegesports.dp.impl.SportsDP;
import com.garlavo.collegesports.ui.fragment.CSBaseListFragment;
import com.garlavo.common.util.FragmentUtil;
import com.garlavo.framework.ui.dp.DataProviderStatus;
import com.garlavo.media.control.widget.CheckableLinearLayout;

public class SportsFragment extends CSBaseListFragment<ListView, View>
{
    public interface FragmentCallback
    {
        /**
         * selectionChanged is true on the first selection or when the id differs from the previous
         * one. user is true for a row click and false for the selection that arrives with a load
         * result.
         */
        void onSportSelected(Sports.Sport sport, boolean selectionChanged, boolean user);
    }

    private SportsDP mDataProvider;

    private SportsAdapter mAdapter;

    private FragmentCallback mFragmentCallback;

    /**
     * Stays null until the first load result or click arrives. isSelected compares against this
     * exact object, so only the row holding the same instance is drawn checked.
     */
    private Sports.Sport mSelection;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // Every later use checks mFragmentCallback for null, so selections still reach the manager
        // when no host listener is set.
        mFragmentCallback = FragmentUtil.getCallback(this, FragmentCallback.class);
        // onViewCreated calls this provider, so onAttach must have run first. onDetach destroys it
        // and then clears the reference.
        mDataProvider = CSDataProviderFactory.getInstance().createDataProvider(this, SportsDP.class);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mFragmentCallback = null;
        mDataProvider.destroy();
        mDataProvider = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_sports, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        initComponent(view);
        // The callback is a field initialised when the instance is built, so it already exists
        // here even though it is declared further down.
        mDataProvider.loadSports(mSportsCallback, SportsManager.getDefault().getCurrentSport());
    }

    private void initComponent(View view)
    {
        // The field is assigned inside the same expression so that the load callback and click
        // handler can reach the adapter later.
        setListAdapter(mAdapter = new SportsAdapter(getActivity()));
    }

    @Override
    public void onListItemClick(ListView list, View view, int position, long id)
    {
        if (mAdapter != null)
        {
            Sports.Sport sport = mAdapter.getItem(position);
            if (sport != null)
            {
                onSportSelected(sport, true);
                // The redraw makes every row run isSelected again, so the old row loses its check
                // and the new row gains one.
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    private final CSDataProviderCallback<SelectedGroup<Sports.Sport>> mSportsCallback = new CSDataProviderCallback<SelectedGroup<Sports.Sport>>()
    {
        @Override
        public void onPreExecute(DataProviderStatus status)
        {

        }

        @Override
        public void onPostExecute(SelectedGroup<Sports.Sport> result, DataProviderStatus status)
        {
            setContentShown(true);
            // The selection is applied before setData, so the first rows drawn already show the
            // right check.
            onSportSelected(result.selection, false);
            if (mAdapter != null)
            {
                mAdapter.setData(result.list);
            }
        }

        @Override
        public void onError(DataProviderStatus status)
        {

        }
    };

    public Sports.Sport getSelection()
    {
        return mSelection;
    }

    /**
     * This compares identity, not id. A freshly loaded object for the same sport is not checked
     * until mSelection is replaced with that object.
     */
    private boolean isSelected(Sports.Sport sport)
    {
        return sport == mSelection;
    }

    private void onSportSelected(Sports.Sport sport, boolean user)
    {
        // The manager is updated on every call, even when the sport has not changed.
        SportsManager.getDefault().setCurrentSport(sport.getId());
        if (mFragmentCallback != null)
        {
            // selectionChanged must be computed before mSelection is overwritten. Moving the
            // assignment above this line would always report false. A reloaded object for the
            // same sport is no change.
            mFragmentCallback.onSportSelected(sport, mSelection == null || !TextUtils.equals(mSelection.getId(), sport.getId()), user);
        }
        mSelection = sport;
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    private static final class SportsAdapterHolder
    {
        CheckableLinearLayout view;

        TextView title;

        ImageView image;
    }

    private final class SportsAdapter extends CommonAdapter<Sports.Sport>
    {
        SportsAdapter(Context context)
        {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Sports.Sport sport = getItem(position);
            SportsAdapterHolder holder;

            // A null convertView means there is no recycled row, so a row is inflated and its
            // holder is attached. Otherwise the holder stored in the tag is reused.
            if (convertView == null)
            {
                holder = new SportsAdapterHolder();
                convertView = getInflater().inflate(R.layout.item_sport, parent, false);
                holder.view = (CheckableLinearLayout) convertView;
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.image = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(holder);
            }
            else
            {
                holder = (SportsAdapterHolder) convertView.getTag();
            }

            holder.title.setText(sport.getName());
            // The checked state and the icon are set only when the layout supplies those views.
            if (holder.view != null)
            {
                holder.view.setChecked(isSelected(sport));
            }
            if (holder.image != null)
            {
                holder.image.setImageResource(SportsManager.getDefault().getIcon(sport));
            }

            return convertView;
        }
    }
}
