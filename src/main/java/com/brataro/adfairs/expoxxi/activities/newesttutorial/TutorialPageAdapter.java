/*
 * Supplies the tutorial pager with five fixed pages built in the constructor. Page views are
 * recycled: destroyItem detaches a view and pushes it onto a deque, and the next instantiateItem
 * pops it and rebinds it through the TutorialViewHolder kept in the view's keyed tag. Binding sets
 * the image, toggles the small icon, switches the main image between full-height and wrap-content
 * layout params, and styles the description with its bold part.
 */
package com.brataro.adfairs.expoxxi.activities.newesttutorial;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velvaza.secretsauce.utils.CustomTypefaceSpan;
import com.velvaza.secretsauce.utils.FontCache;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class TutorialPageAdapter extends PagerAdapter {

    private final int mainColor;
    private ArrayList<TutorialPage> model;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Last-in-first-out cache of views the pager has discarded; it fills only through destroyItem.
     */
    private Deque<View> mRecycledViewsList = new ArrayDeque<>();

    /**
     * Holder of the page bound most recently, which may be an offscreen neighbour the pager
     * prepared rather than the visible page.
     */
    TutorialViewHolder currentHolder;

    private LinearLayout.LayoutParams fullContainerParams;


    public static final int HOLDER_KEY = "holder_key".hashCode();

    SparseArray<View> views = new SparseArray<>();

    /**
     * Static, so each new adapter replaces the instance shared by all adapters.
     */
    public static LinearLayout.LayoutParams wrapPhotoParams;

    public TutorialPageAdapter(Context context) {
        this.model = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        mainColor = ContextCompat.getColor(context, R.color.mainTintColor);
        fullContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wrapPhotoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        loadData();
    }

    private TutorialPage getItem(int position) {
        return model.get(position);
    }

    @Override
    public int getCount() {
        return model.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object handed to the pager is the view itself, so identity is enough.
        return view == object;
    }

    public boolean isEmpty() {
        return model.isEmpty();
    }

    private void loadData() {
        List<TutorialPage> itemModels = new ArrayList<>();
        itemModels.add(new TutorialPage(R.drawable.tutorial_1, R.string.tutorial_page_1, R.string.tutorial_page_1_bold));
        itemModels.add(new TutorialPage(R.drawable.tutorial_2, R.string.tutorial_page_2, R.string.tutorial_page_2_bold));
        // These three pages pass a second drawable, so they show the small icon beside a
        // wrap-content main image.
        itemModels.add(new TutorialPage(R.drawable.cloud_part_1, R.drawable.cloud_part_2, R.string.tutorial_page_3, R.string.tutorial_page_3_bold));
        itemModels.add(new TutorialPage(R.drawable.locker_part_1, R.drawable.locker_part_2, R.string.tutorial_page_4, R.string.tutorial_page_4_bold));
        itemModels.add(new TutorialPage(R.drawable.person_part_1, R.drawable.person_part_2, R.string.tutorial_page_5, R.string.tutorial_page_5_bold));

        model.addAll(itemModels);
    }

    public void clear(){
        if(model != null){
            model.clear();
        }
        currentHolder = null;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View layout = inflateOrRecycleView(container, position);
        container.addView(layout);
        // This plain tag is separate from the keyed tag that holds the view holder, so storing the
        // position does not lose the holder.
        layout.setTag(position);
        Log.i("LMA", "instantiateItem: " + container.getChildCount());
        return layout;
    }

    private View inflateOrRecycleView(ViewGroup container, int position){
        View layout;
        TutorialViewHolder holder;
        if (mRecycledViewsList.isEmpty()) {
            layout = inflater.inflate(R.layout.tutorial_page_item, container, false);
            holder = new TutorialViewHolder(layout);
            layout.setTag(HOLDER_KEY, holder);

        } else {
            layout = mRecycledViewsList.pop();
            // A recycled view keeps its holder, so its child lookups are not repeated. Every field
            // is rebound below because the view may have shown another page.
            holder = (TutorialViewHolder) layout.getTag(HOLDER_KEY);
            Log.i("LMA", "Restored recycled view from cache " + layout.hashCode());
        }

        currentHolder = holder;
        TutorialPage itemModel = getItem(position);
        if (itemModel == null) {
            return layout;
        }
        currentHolder.descTv.setText(itemModel.descResId);
        currentHolder.mainImageIv.setImageResource(itemModel.imageResId);
        ViewUtils.showView(currentHolder.iconSmallPartIv, itemModel.isIco());

        // Layout params are set on every bind because a recycled view may still carry the params
        // of the other kind of page.
        if(itemModel.isIco()){
            currentHolder.mainImageIv.setLayoutParams(wrapPhotoParams);
            currentHolder.iconSmallPartIv.setImageResource(itemModel.smallIcoResId);
        } else{
            currentHolder.mainImageIv.setLayoutParams(fullContainerParams);
        }

        String desc = this.context.getString(itemModel.descResId);
        String boldDesc = this.context.getString(itemModel.boldDescPartRedId);
        // Passes the full description, its bold part string and a span over latoregular.ttf to
        // setStyledMsg for the same text view.
        com.velvaza.secretsauce.utils.ViewUtils.setStyledMsg(currentHolder.descTv, desc, boldDesc, new CustomTypefaceSpan(FontCache.get("latoregular.ttf", this.context)), null);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        // Detached before caching so the view can be added to a container again when it is reused.
        container.removeView((View) view);
        mRecycledViewsList.push((View) view);
        Log.i("LMA", "Stored view in cache " + ((View) view).hashCode());
    }

    @Override
    public void notifyDataSetChanged() {
        for (int i = 0; i < views.size(); i++) {
            int key = views.keyAt(i);
            View v = views.get(key);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returns the object's index in the page list, or POSITION_NONE when the list doesn't
        // contain it, which tells the pager to drop that page.
        int index = model.indexOf(object);
        if (index == -1)
            index = POSITION_NONE;
        return index;
    }
}
