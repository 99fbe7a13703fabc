/*
 * Shows the details of one country, with the header title taken from the country-name extra. The
 * widget and the country list start this screen with both extras. Start and end animations slide
 * the header and pass on to the details fragment if the layout contains it.
 */
package com.lorviza.geoquiz.ui;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

public class CountryDetailsActivity extends GameActivity {

    /**
     * These two keys are the extras that DailyInfoWidgetProvider and CountriesFragment put on the
     * intent.
     */
    public static final String KEY_COUNTRY_ID = "countryId";
    public static final String KEY_COUNTRY_NAME = "countryName";

    private View mTopHeader;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_country_details);
    }

    @Override
    protected void initializeControls() {
        mTopHeader = findViewById(R.id.top_header);
        // Only the name is read here, and it sets the header title.
        String country = getIntent().getStringExtra(KEY_COUNTRY_NAME);
        TextView textView = (TextView) findViewById(R.id.country);
        textView.setText(country);
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();

        mTopHeader.startAnimation(new SlideDownAnimation(-100, 100));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.country_details_fragment);
        // The details fragment is animated only when it is found in this layout.
        if (fragment != null) {
            ((CountryDetailsFragment) fragment).makeStartAnimations();
        }
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        mTopHeader.startAnimation(new SlideUpAnimation(0, 100));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.country_details_fragment);
        if (fragment != null) {
            ((CountryDetailsFragment) fragment).makeEndAnimations();
        }
    }
}
