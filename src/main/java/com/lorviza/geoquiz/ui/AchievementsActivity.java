/*
 * Shows every achievement from AchievementHandler in a list, with an "achieved/total" counter
 * above it. The header, list and separator slide in when the screen starts and slide out when it
 * ends. The adapter renders each row from a recycled view whose ViewHolder tag caches the row's
 * child views. The row shows the achievement's title, its description and whether it was earned.
 */
package com.lorviza.geoquiz.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.Achievement;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.utils.Tools;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

import java.util.ArrayList;

public class AchievementsActivity extends GameActivity {

    /**
     * The header is kept in a field because both animation methods move it after setup.
     */
    View mTopHeader;
    ListView mList;
    TextView mProgress;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_achievments);
    }

    @Override
    protected void initializeControls() {

        mTopHeader = findViewById(R.id.top_header);
        mProgress = (TextView) findViewById(R.id.progress);
        mList = (ListView) findViewById(R.id.list);

        // The same list feeds the adapter and the counter, so the shown total always equals the
        // number of rows.
        ArrayList<Achievement> arrayList = AchievementHandler.getInstance(this).getAchievments();
        AchievmentsAdapter achievmentsAdapter = new AchievmentsAdapter(this, arrayList);
        mList.setAdapter(achievmentsAdapter);
        // Counts the earned entries. For example, 3 earned out of 10 achievements gives the text
        // "3/10". An empty list gives "0/0".
        int achieved = 0;
        for (Achievement achievement : arrayList) {
            if (achievement.made) {
                achieved++;
            }
        }
        mProgress.setText(achieved + "/" + arrayList.size());
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        mTopHeader.startAnimation(new SlideUpAnimation(0, 100));
        // Moves the view from its place to 500 pixels lower over 500 ms. Fill-after keeps it at
        // the end position instead of snapping back while the screen closes.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        mList.startAnimation(translateAnimation);
        // The list and the separator share one animation object, so both move in step.
        findViewById(R.id.line_separator).startAnimation(translateAnimation);
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();
        mTopHeader.startAnimation(new SlideDownAnimation(-100, 100));

        // This is the mirror of the end animation: the view starts 500 pixels below its place and
        // settles into its layout position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 500, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        mList.startAnimation(translateAnimation);
        findViewById(R.id.line_separator).startAnimation(translateAnimation);
    }

    private class AchievmentsAdapter extends ArrayAdapter<Achievement> {

        /**
         * The adapter keeps its own reference to the list it passed to the superclass, and getItem
         * reads it directly.
         */
        ArrayList<Achievement> mItems;

        public AchievmentsAdapter(Context context, ArrayList<Achievement> items) {
            super(context, 0, items);
            this.mItems = items;
        }

        @Override
        public Achievement getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {

            ViewHolder viewHolder;
            // A row is inflated only when the list offers no view to recycle. A recycled view
            // already carries its ViewHolder in its tag.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.achievment_row, null);

                viewHolder = new ViewHolder();

                viewHolder.createDate = (TextView) v.findViewById(R.id.create_date);
                viewHolder.description = (TextView) v.findViewById(R.id.description);
                viewHolder.made = (CheckBox) v.findViewById(R.id.made);
                viewHolder.title = (TextView) v.findViewById(R.id.title);
                // The tag stores the looked-up child views so that later recycles skip the
                // findViewById calls.
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            TextView createDate = viewHolder.createDate;
            TextView description = viewHolder.description;
            TextView title = viewHolder.title;
            CheckBox made = viewHolder.made;

            Achievement item = getItem(position);
            made.setChecked(item.made);
            // The checkbox only displays the earned state. Making it non-clickable stops a tap
            // from toggling it away from the stored value.
            made.setClickable(false);
            // Earned rows show the formatted earn date inside the "made" string. Unearned rows
            // show a fixed "not made" text instead.
            if (item.made) {
                createDate.setText(String.format(getText(R.string.achievment_made).toString(), Tools.getDateTimeString(item.createDate)));
            } else {
                createDate.setText(getText(R.string.achievment_not_made));
            }
            // Title and description are resolved from the achievement code through Tools and are
            // not stored on the item.
            title.setText(Tools.getAchievmentTitle(getContext(), item.code));
            description.setText(Tools.getAchievmentDescription(getContext(), item.code));

            return v;

        }
    }

    /**
     * Caches a row's views so getView can fill a recycled row without searching the layout again.
     */
    private static class ViewHolder {
        TextView createDate;
        TextView description;
        TextView title;
        CheckBox made;

    }
}
