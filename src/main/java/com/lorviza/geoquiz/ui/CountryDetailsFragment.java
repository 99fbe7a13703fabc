/*
 * Shows one country's details inside the host activity's layout. onActivityCreated looks up the
 * views through the activity, wires the button that opens the country's wikipedia address, then
 * reads an id from the launching intent and, if there is one, loads that country from
 * DatabaseHandler into updateCountry. updateCountry writes the texts, resource-backed images and
 * per-mode counts, and keeps the country for the button. The view fields are set only in
 * onActivityCreated, so updateCountry must not be called before it. makeStartAnimations and
 * makeEndAnimations slide the top view in from, and out to, 500 pixels below its place.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.DatabaseHandler;
import com.lorviza.geoquiz.utils.Tools;

/**
 * Shows one country's name, continent, capital, flag, outline and answer counts per quiz mode. The
 * country comes from the KEY_COUNTRY_ID intent extra or from updateCountry.
 */
public class CountryDetailsFragment extends GameFragment{
	private TextView countryName;
	private TextView capital;
	private TextView correct1;
	private TextView all1;
	private TextView acc1;
	private TextView correct2;
	private TextView all2;
	private TextView acc2;
	private TextView correct3;
	private TextView all3;
	private TextView acc3;
	private View flag;
	/**
	 * Country on screen. It stays null until updateCountry runs, and the button checks for that.
	 */
	private CountryToDraw country;
	private ImageView shape;
	private TextView continent;
	Button more;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_country_details, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Lookups go through the host activity rather than the inflated root, so the fragment's
		// layout must already be attached to that activity when this runs.
		countryName = (TextView) activity.findViewById(R.id.country_name);
		continent = (TextView) activity.findViewById(R.id.continent);
		flag = activity.findViewById(R.id.flag);
		capital = (TextView) activity.findViewById(R.id.capital);
		correct1 = (TextView) activity.findViewById(R.id.correct_1);
		correct2 = (TextView) activity.findViewById(R.id.correct_2);
		correct3 = (TextView) activity.findViewById(R.id.correct_3);
		all1 = (TextView) activity.findViewById(R.id.all_1);
		all2 = (TextView) activity.findViewById(R.id.all_2);
		all3 = (TextView) activity.findViewById(R.id.all_3);
		acc1 = (TextView) activity.findViewById(R.id.accuracy_1);
		acc2 = (TextView) activity.findViewById(R.id.accuracy_2);
		acc3 = (TextView) activity.findViewById(R.id.accuracy_3);
		shape = (ImageView) activity.findViewById(R.id.shape);
		
		more = (Button) activity.findViewById(R.id.more);
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a chosen country there is no page to open.
				if (!activity.disabledButtons && country != null) {
					Intent i = new Intent(Intent.ACTION_VIEW);		
					i.setData(Uri.parse(country.wikipedia));
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					activity.startActivityWithOutAnimations(i);
				}
			}
		});

		
		// -1 is the default when the extra is absent. The screen then stays empty until some
		// caller passes a country to updateCountry.
		int id = activity.getIntent().getIntExtra(CountryDetailsActivity.KEY_COUNTRY_ID, -1);
		if (id == -1) {
			return;
		}
		DatabaseHandler db = DatabaseHandler.getInstance(activity);
		// This local shadows the field; updateCountry is what stores it in this.country.
		CountryToDraw country = db.getCountry(id);
		updateCountry(country);
	}
	
	@Override
	protected void makeStartAnimations() {
		super.makeStartAnimations();
		View topView = activity.findViewById(R.id.top_view);
		// The layout may lack a top view, in which case only the parent's start animations run.
		if (topView != null) {
			// Moves the view from 500 pixels below to its own place over 500 ms, and fill-after
			// keeps it where the animation ends.
			TranslateAnimation topViewAnim = new TranslateAnimation(0, 0, 500, 0);
			topViewAnim.setFillAfter(true);
			topViewAnim.setDuration(500);
			topView.startAnimation(topViewAnim);
		}
	}

	@Override
	protected void makeEndAnimations() {
		super.makeEndAnimations();
		// The reverse of the start motion: from its place down 500 pixels, held there after it
		// ends.
		TranslateAnimation topViewAnim = new TranslateAnimation(0, 0, 0, 500);
		topViewAnim.setFillAfter(true);
		topViewAnim.setDuration(500);
		activity.findViewById(R.id.top_view).startAnimation(topViewAnim);
	}

	public void updateCountry(CountryToDraw country){
		this.country = country;
		countryName.setText(country.countryName);
		// continent and draw hold resource names, not text or ids, and are resolved by name in
		// this app's package at run time.
		continent.setText(getResources().getIdentifier(country.continent, "string", activity.getPackageName()));
		capital.setText(country.capital);
		flag.setBackgroundResource(getResources().getIdentifier(country.draw, "drawable", activity.getPackageName()));
		correct1.setText(String.valueOf(country.flagCorrect));
		correct2.setText(String.valueOf(country.capitalCorrect));
		correct3.setText(String.valueOf(country.shapeCorrect));
		all1.setText(String.valueOf(country.flagAll));
		all2.setText(String.valueOf(country.capitalAll));
		all3.setText(String.valueOf(country.shapeAll));
		acc1.setText(String.valueOf(country.getFlagAccuracy(0))+"%");
		acc2.setText(String.valueOf(country.getCapitalAccuracy(0))+"%");
		acc3.setText(String.valueOf(country.getShapeAccuracy(0))+"%");
		// With no outline name the image view is not touched, so a country without one keeps the
		// outline of the country shown before.
		if (!TextUtils.isEmpty(country.shape)) {
			int resId = getResources().getIdentifier(country.shape, "drawable", activity.getPackageName());
			Bitmap bw = BitmapFactory.decodeResource(getResources(), resId);
			// The decoded outline is rescaled by Tools.createScaledBitmap to 120 by 80, in
			// whatever unit that helper applies, before it is shown.
			Bitmap bitmap = Tools.createScaledBitmap(getResources(), 120, 80, bw);	
			
			shape.setImageBitmap(bitmap);
		}
	}
}
