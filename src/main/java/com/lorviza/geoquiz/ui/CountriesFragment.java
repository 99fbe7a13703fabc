/*
 * Lists the countries of the continent named in the host activity's intent. Each row shows the
 * country's name, capital, accuracy percentage and flag scaled to a fixed size. The row's
 * ViewHolder keeps the shown CountryToDraw, so the click handler reads the item from the tapped
 * view's tag. If the layout also holds a details fragment, a tap updates that fragment in place.
 * Otherwise the tap starts CountryDetailsActivity with the country's id and name. activity is
 * inherited from GameFragment and is used for the intent, the views and the disabled-button state.
 */
package com.lorviza.geoquiz.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.DatabaseHandler;
import com.lorviza.geoquiz.utils.Log;

import java.util.ArrayList;

public class CountriesFragment extends GameFragment {

    private ListView mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_countries, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The continent key is shared with CountriesActivity. The list is looked up through the
        // activity, because this runs once the activity's views exist.
        String continent = activity.getIntent().getStringExtra(CountriesActivity.KEY_CONTINENT);
        mList = (ListView) activity.findViewById(R.id.list);
        ArrayList<CountryToDraw> arrayList = DatabaseHandler.getInstance(activity).getCountriesForContinent(continent);
        CountriesAdapter countriesAdapter = new CountriesAdapter(activity, arrayList);
        mList.setAdapter(countriesAdapter);
        mList.setOnItemClickListener(mOnListItemClick);
    }

    private AdapterView.OnItemClickListener mOnListItemClick =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Taps are ignored while the host activity has its buttons disabled.
                    if (activity.disabledButtons) {
                        return;
                    }
                    // getView stores the current item in the tag on every bind, so a recycled row
                    // never points at an old country.
                    ViewHolder viewHolder = (ViewHolder) view.getTag();
                    CountryToDraw item = viewHolder.item;
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.country_details_fragment);
                    // With no details fragment in the layout, details open in a separate activity.
                    // Otherwise the details fragment beside the list is updated.
                    if (fragment == null) {
                        Intent intent = new Intent(activity, CountryDetailsActivity.class);
                        intent.putExtra(CountryDetailsActivity.KEY_COUNTRY_ID, item.id);
                        intent.putExtra(CountryDetailsActivity.KEY_COUNTRY_NAME, item.countryName);
                        activity.startActivityWithOutAnimations(intent);
                    } else {
                        ((CountryDetailsFragment) fragment).updateCountry(item);
                    }
                }
            };

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();

        // The list and the separator share one animation that slides them up from 500 pixels
        // below. Fill-after holds them at the end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 500, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        mList.startAnimation(translateAnimation);
        activity.findViewById(R.id.line_separator).startAnimation(translateAnimation);
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        // This reverses the start animation, moving both views 500 pixels down over 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        mList.startAnimation(translateAnimation);
        activity.findViewById(R.id.line_separator).startAnimation(translateAnimation);
    }

    private static class ViewHolder {
        TextView title;
        TextView description;
        ImageView flag;
        TextView accuracy;
        CountryToDraw item;
    }

    private class CountriesAdapter extends ArrayAdapter<CountryToDraw> {

        ArrayList<CountryToDraw> mItems;

        /**
         * The target flag size of 130 by 80 dp is converted to pixels once for each adapter. For
         * example, a density of 2.0 gives 260 by 160 pixels.
         */
        final float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics());
        final float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

        public CountriesAdapter(Context context, ArrayList<CountryToDraw> items) {
            super(context, 0, items);
            this.mItems = items;
        }

        @Override
        public CountryToDraw getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            CountryToDraw item = getItem(position);
            ViewHolder viewHolder;
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.row_country, null);

                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) v.findViewById(R.id.title);
                viewHolder.description = (TextView) v.findViewById(R.id.description);
                viewHolder.flag = (ImageView) v.findViewById(R.id.flag);
                viewHolder.accuracy = (TextView) v.findViewById(R.id.accuracy);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) v.getTag();
            }

            // The item is refreshed on recycled views too, so clicks always match the country now
            // shown.
            viewHolder.item = item;

            TextView title = viewHolder.title;
            TextView description = viewHolder.description;

            TextView accuracy = viewHolder.accuracy;
            ImageView flag = viewHolder.flag;

            title.setText(item.countryName);
            description.setText(item.capital);
            // The accuracy value is shown as an integer-style string with "%" appended, for
            // example "75%".
            accuracy.setText(String.valueOf(item.getAccuracy()) + "%");

            // The flag drawable is found by the name stored in item.draw.
            int rid = getResources().getIdentifier(item.draw, "drawable", activity.getPackageName());
            Log.i("CountriesFragment", "draw: " + item.draw);

            // The full image is decoded, then scaled to exactly the fixed size with filtering. The
            // flag's own aspect ratio is not kept.
            Bitmap bm = BitmapFactory.decodeResource(getResources(), rid);
            bm = Bitmap.createScaledBitmap(bm, (int) width, (int) height, true);
            flag.setImageBitmap(bm);

            return v;
        }
    }
}
