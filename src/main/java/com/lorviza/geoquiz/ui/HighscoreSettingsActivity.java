/*
 * Lets the player pick a highscore username and country, then sends them with a
 * HighscoreSettingsAsyncTask. The country spinner lists every ISO country code from Locale, sorted
 * by display name. The keys list keeps the codes in the same order as the spinner, so a selected
 * position maps to its code. Clicking Update checks the name length, locks the form and starts the
 * task. On success the values are saved to Prefs and the activity either opens HighScoresActivity
 * or returns RESULT_OK; on error, or when the activity pauses, the form is unlocked again.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.network.HighscoreSettingsAsyncTask;
import com.lorviza.geoquiz.utils.Tools;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Activity to set the username and country on the highscore table
 * 
 */
public class HighscoreSettingsActivity extends GameActivity implements
		View.OnClickListener, HighscoreSettingsAsyncTask.HighscoreSettingsAsyncTaskListener,
		AdapterView.OnItemSelectedListener {

	/**
	 * Intent action checked in onSuccess: when the launching intent carries it, a successful save
	 * opens the highscore list instead of returning a result.
	 */
	public static final String GO_TO_HIGHSCORES = "gotohighscores";
	public static final String USERNAME = "USERNAME";
	public static final String COUNTRY = "COUNTRY";

	private EditText mUsername;
	private Spinner mCountry;
	private Button mCancel;
	private Button mUpdate;

	/**
	 * Set when Update starts a request; onPause cancels it and sets it back to null.
	 */
	private HighscoreSettingsAsyncTask task;

	/**
	 * ISO country codes in the same order as the spinner entries, so spinner position i maps to
	 * keys.get(i).
	 */
	private ArrayList<String> keys;

	@Override
	protected void setContentView() {
		setContentView(R.layout.main_highscore_settings);
	}

	@Override
	protected void initializeControls() {

		// Show the information text only if there is no username yet
		View info = findViewById(R.id.info_textview);
		// TextUtils.isEmpty counts both null and "" as empty, so the hint shows until a name has
		// been saved.
		if (TextUtils.isEmpty(Prefs.getUserName())) {
			info.setVisibility(View.VISIBLE);
		} else {
			info.setVisibility(View.GONE);
		}

		mUsername = (EditText) findViewById(R.id.username);
		mCountry = (Spinner) findViewById(R.id.country);

		mCancel = (Button) findViewById(R.id.cancel);
		mUpdate = (Button) findViewById(R.id.update);

		mUpdate.setOnClickListener(this);
		mCancel.setOnClickListener(this);

		// Set current values
		mUsername.setText(Prefs.getUserName());

		// Create array with key-values (code-country name)
		String[] isoCountries = Locale.getISOCountries();
		ArrayList<CountryKeyValue> countriesList = new ArrayList<CountryKeyValue>(
				isoCountries.length);

		for (String key : isoCountries) {

			CountryKeyValue aux = new CountryKeyValue();
			aux.key = key;
			// key keeps the ISO code that is sent with the request, and value holds the name shown
			// in the spinner.
			aux.value = Tools.getCountryName(key);
			countriesList.add(aux);
		}

		// Order ascending by country name
		Collections.sort(countriesList, new Comparator<CountryKeyValue>() {
			@Override
			public int compare(CountryKeyValue o1, CountryKeyValue o2) {
				// String.compareTo orders by character code, not by locale collation, so uppercase
				// letters sort before lowercase ones.
				return o1.value.compareTo(o2.value);
			}
		});

		// Now, get the sorted array in keys array
		keys = getKeys(countriesList);

		// Create spinner with sorted countries list
		ArrayList<CharSequence> values = getValues(countriesList);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.view_simple_spinner_item, values);
		adapter.setDropDownViewResource(R.layout.view_simple_spinner_dropdown_item);
		mCountry.setAdapter(adapter);
		mCountry.setOnItemSelectedListener(this);

		// Get current country and set it
		String currentCountry = Prefs.getCountry();
		// Maps the stored code back to a spinner position, for example a stored "AE" at keys index
		// 1 selects spinner row 1.
		mCountry.setSelection(keys.indexOf(currentCountry));

	}

	/**
	 * Get keys from country-key array
	 * 
	 * @param list
	 * @return the array with the keys
	 */
	private ArrayList<String> getKeys(ArrayList<CountryKeyValue> list) {

		// Keeps list order, so index i here matches index i in getValues and in the adapter.
		ArrayList<String> keys = new ArrayList<String>(list.size());

		for (CountryKeyValue countryKeyValue : list) {

			keys.add(countryKeyValue.key);
		}
		return keys;
	}

	/**
	 * Get values from country-key array
	 * 
	 * @param list
	 * @return the arrayList with values
	 */
	private ArrayList<CharSequence> getValues(ArrayList<CountryKeyValue> list) {

		ArrayList<CharSequence> values = new ArrayList<CharSequence>(
				list.size());

		for (CountryKeyValue countryKeyValue : list) {

			values.add(countryKeyValue.value);
		}
		return values;
	}

	@Override
	protected void makeEndAnimations() {
		super.makeEndAnimations();
		View view = findViewById(R.id.content);
		SlideDownAnimation anim = new SlideDownAnimation(0, 400);
		view.startAnimation(anim);
		
	}

	@Override
	protected void makeStartAnimations() {
		super.makeStartAnimations();
		View view = findViewById(R.id.content);
		SlideUpAnimation anim = new SlideUpAnimation(400, 400);
		view.startAnimation(anim);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancel if pause
		if (task != null) {
			// The request is abandoned here, so enableFields restores the Update label and
			// re-enables the inputs.
			task.cancel(true);
			task = null;
			enableFields();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mUpdate) {
			if (validateForm()) {
				disableFields();
				// Only the ISO code from keys is sent, never the displayed country name.
				task = new HighscoreSettingsAsyncTask(this, mUsername.getText()
						.toString(), keys.get(mCountry
						.getSelectedItemPosition()), this);
				task.execute("");
			}

		} else if (v == mCancel) {
			finishWithAnimations();
		}
	}

	/**
	 * Validate forms
	 * 
	 * @return true if the username length is valid
	 */
	private boolean validateForm() {
		boolean result = false;
		String username = mUsername.getText().toString();

		// Accepted lengths are 3 to 30 inclusive: "ab" (2) and a 31-character name are rejected,
		// and 30 characters pass.
		if (username.length() < 3) {
			mUsername.setError(getString(R.string.error_longer_text));
			result = false;
		} else if (username.length() > 30) {
			mUsername.setError(getString(R.string.error_smaller_text));
			result = false;
		} else {
			result = true;

		}

		return result;
	}

	@Override
	public void onSuccess(HighscoreSettingsAsyncTask task) {
		// Saves the values carried by the task, which are the ones that were sent, not a fresh
		// read of the form.
		Prefs.setCountry(task.country);
		Prefs.setUserName(task.username);

		// The action is checked for null first because the launching intent may have none.
		if (getIntent().getAction() != null
				&& getIntent().getAction().equals(GO_TO_HIGHSCORES)) {
			startActivity(new Intent(this, HighScoresActivity.class));
			// HighScoresActivity replaces this screen, and plain finish skips the end animations.
			finish();

		} else {
			// Hands back the launching intent as the result data.
			setResult(RESULT_OK, getIntent());
			finishWithAnimations();
		}
	}

	@Override
	public void onError(HighscoreSettingsAsyncTask task) {
		enableFields();
		Toast.makeText(this, R.string.error_connection, Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Enable fields when error
	 */
	private void enableFields() {
		mUpdate.setText(R.string.update);
		mUpdate.setEnabled(true);
		mUsername.setEnabled(true);
		mCountry.setEnabled(true);
	}

	/**
	 * Disable fields when async task is running
	 */
	private void disableFields() {
		mUpdate.setText(R.string.sending);
		mUpdate.setEnabled(false);
		mUsername.setEnabled(false);
		mCountry.setEnabled(false);
	}

	/**
	 * Class for country-key
	 * 
	 */
	private class CountryKeyValue {

		public String key;
		public String value;
	}

	/**
	 * The selection is read through getSelectedItemPosition when Update is clicked, so nothing
	 * happens here.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
}
