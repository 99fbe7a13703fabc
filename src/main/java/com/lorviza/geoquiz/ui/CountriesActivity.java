/*
 * Hosts the country list for one continent, named by the CONTINENT extra, and shows that
 * continent's name in the header. Start and end animations slide the header and pass on to the
 * list fragment and the details fragment. Each fragment is animated only if the current layout
 * contains it, since findFragmentById returns null for one that is absent.
 */
package com.lorviza.geoquiz.ui;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

public class CountriesActivity extends GameActivity {

    /**
     * CountriesFragment reads the same extra from this activity's intent to load its countries.
     */
    public static final String KEY_CONTINENT = "CONTINENT";

    View mTopHeader;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_countries);
    }

    @Override
    protected void initializeControls() {
        mTopHeader = findViewById(R.id.top_header);
        String continent = getIntent().getStringExtra(KEY_CONTINENT);
        // mTopHeader is assigned before this early return because both animation methods use it
        // even when no continent is given.
        if (TextUtils.isEmpty(continent)) {
            return;
        }
        TextView textView = (TextView) findViewById(R.id.continent);
        // The extra is a string resource name, resolved at run time to the localized continent
        // title.
        textView.setText(getResources().getIdentifier(continent, "string", getPackageName()));
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        mTopHeader.startAnimation(new SlideUpAnimation(0, 100));

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.country_details_fragment);
        // The details fragment exists only in layouts that place it next to the list. Without it,
        // only the list is animated.
        if (fragment != null) {
            ((CountryDetailsFragment) fragment).makeEndAnimations();
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.countries_fragment);
        if (fragment != null) {
            ((CountriesFragment) fragment).makeEndAnimations();
        }
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();
        mTopHeader.startAnimation(new SlideDownAnimation(-100, 100));
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.country_details_fragment);

        if (fragment != null) {
            ((CountryDetailsFragment) fragment).makeStartAnimations();
        }

        fragment = getSupportFragmentManager().findFragmentById(R.id.countries_fragment);
        if (fragment != null) {
            ((CountriesFragment) fragment).makeStartAnimations();
        }
    }
}
