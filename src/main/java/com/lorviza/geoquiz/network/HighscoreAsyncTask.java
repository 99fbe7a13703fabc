/*
 * Uploads this device's queued scores and any pending training points to the score server, then
 * fetches one ranked page of scores, all on a background thread. doInBackground passes only if
 * both steps return true, and the fetch is skipped when the upload fails. Results build up in
 * protected fields (mHighscores, position, points, allAmount, username), which subclasses also
 * fill, and onPostExecute hands them to the listener on the main thread. ClientProtocolException,
 * JSONException and IOException are caught and become a false result, reported through onError.
 */
package com.lorviza.geoquiz.network;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorviza.geoquiz.HighScore;
import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.ui.GameActivity;
import com.lorviza.geoquiz.utils.DeviceUuidGenerator;
import com.lorviza.geoquiz.utils.Tools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * CONNECTION ALGORITHM:
 * 1. Send unsent highscores (from phone memory) to server
 * 2. If step 1 is success - remove highscores from phone memory
 * 3. Get highscores for a category from server
 * 4. Pass highscores list and user's rank to the listener
 */

public class HighscoreAsyncTask extends AsyncTask<String, String, Boolean> {

    public interface HighscoreAsyncTaskListener {
        /**
         * In this class username is never assigned, so it arrives as null; userPosition and
         * userPoints stay -1 when the server sends no USER_SCORE.
         */
        public void onSuccess(ArrayList<HighScore> newHighscores, int userPosition, int userPoints, int allUserAmount, String username);
        public void onError();
    }
    
    protected GameActivity mContext;
    
    /**
     * -1 marks that the user's own entry was not received.
     */
    protected int position = -1;
    protected int points = -1;
    protected int allAmount;
    protected ArrayList<HighScore> mHighscores = new ArrayList<HighScore>();
    protected HighscoreAsyncTaskListener listener;
    protected String username;
    
    public HighscoreAsyncTask(GameActivity context, HighscoreAsyncTaskListener listener) {
        mContext = context;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
    	
    	try {
			// Callers must pass game type, score type and page in that order; && short-circuits,
			// so the page is only fetched after a successful upload.
			if (addUserHighscores(params[0],params[1]) && getHighScores(params[0],params[1],params[2]))
				return true;
    	} catch (ClientProtocolException e) {
		} catch (JSONException e) {
		} catch (IOException e) {
		}
        return false;
    }
    
    /**
     * Sends all queued scores and pending training points in a single ADD_SCORES request, or
     * returns true without a request when there is nothing to send.
     */
    protected boolean addUserHighscores(String game_type, String score_type) throws JSONException, IOException {
		HighScoreHandler dh = HighScoreHandler.getInstance(mContext);
		ArrayList<HighScore> unsent_highscores = dh.getNotSentHighscores();
		boolean training = TrainingProgress.getInstance().isNeedUpdateHighscore();

		if (unsent_highscores.size() == 0 && !training) return true;

		String userName = Prefs.getUserName();
        // With no user name nothing is sent, yet this returns true, so queued scores stay stored
        // for a later attempt while the fetch still runs.
        if (TextUtils.isEmpty(userName)) return true;

		
		// Each per-score field goes as a semicolon-joined list in the same order, so the nth
		// entries belong together; scores of 120 and 90 give points "120;90".
		String points = "", effective="", hashes="", create_dates="";
		String playerkey=DeviceUuidGenerator.generate();
		String hash="";
        String country=Tools.getCountryCode(mContext);
        String training_points="", training_points_hash="";
        
        if (training){
            training_points=String.valueOf(TrainingProgress.getInstance().getPoints());
            training_points_hash=Tools.getHash(mContext,training_points+playerkey+country);
        }
        
		if (unsent_highscores.size()>0){
			for (HighScore s : unsent_highscores){
			    points += s.points + ";";
                effective += s.effective+";";
                create_dates += s.createDate+";";
                // The per-score hash input joins points, effective, device key, date and country
                // with no separators, in this order.
                String t = String.valueOf(s.points)+String.valueOf(s.effective)+playerkey+String.valueOf(s.createDate)+country;
                hash=Tools.getHash(mContext,t);
                hashes+=hash+";";
			}
			// Strips the trailing semicolon left by the loop; this is only reached when the list
			// is non-empty, because on an empty string substring(0, -1) would throw.
			points = points.substring(0, points.length()-1);
			effective = effective.substring(0, effective.length()-1);
            hashes = hashes.substring(0, hashes.length()-1);
            create_dates = create_dates.substring(0, create_dates.length()-1);
		}
		
    	// When only training points are pending, the score fields are sent as empty strings.
    	final List<NameValuePair> postdata = new LinkedList<NameValuePair>();
		postdata.add(new BasicNameValuePair("requestType", "ADD_SCORES" ));
		postdata.add(new BasicNameValuePair("points", points));
		postdata.add(new BasicNameValuePair("effective", effective));
		postdata.add(new BasicNameValuePair("check_hash", hashes));
		postdata.add(new BasicNameValuePair("player_key", playerkey));
		postdata.add(new BasicNameValuePair("create_date", create_dates));
		postdata.add(new BasicNameValuePair("player_country",country));
		postdata.add(new BasicNameValuePair("training_points",  training_points));
		postdata.add(new BasicNameValuePair("training_points_hash",  training_points_hash));
		
		// name, at most 30 characters
		if (userName.length()>30)
			userName=userName.substring(0, 30);
		postdata.add(new BasicNameValuePair("player_name", userName));
		
		final JSONObject jSONObject = HttpClient.SendHttpPost(postdata);
		// Only an OK result clears the local queue and the training flag, so a failed upload
		// leaves them to be resent on the next run.
		if ((jSONObject.getString("RESULT")).equals("OK")){
		    TrainingProgress.getInstance().setNeedsUpdateHighscore(false);
		    dh.removeUnsentHighscores();
			return true;
		}
		else return false;
    }
    
    /**
     * Takes the country from Prefs here, while the upload uses Tools.getCountryCode; the hash
     * input joins game type, score type, country, device key and page in that order.
     */
    protected boolean getHighScores(String game_type, String score_type, String page) throws JSONException, IOException {
    	String country = Prefs.getCountry();
    	
		final List<NameValuePair> postdata = new LinkedList<NameValuePair>();
		
		String playerkey=DeviceUuidGenerator.generate();
		String check_hash=game_type+score_type+country+playerkey+page;
		String hash=Tools.getHash(mContext,check_hash);
		
		postdata.add(new BasicNameValuePair("requestType", "GET_SCORES"));
		postdata.add(new BasicNameValuePair("player_key", playerkey));
		postdata.add(new BasicNameValuePair("game_type", game_type));
		postdata.add(new BasicNameValuePair("score_type", score_type));
		postdata.add(new BasicNameValuePair("page", page));
		postdata.add(new BasicNameValuePair("check_hash", hash));
		postdata.add(new BasicNameValuePair("country_code", country));
		
		final JSONObject jSONObject = HttpClient.SendHttpPost(postdata);

		if (jSONObject.getString("RESULT").equals("OK")) {
			final JSONArray hs = jSONObject.getJSONArray("HIGHSCORES");
			int len = hs.length();
			for (int i = 0; i < len; i++) {
				final JSONObject object = hs.getJSONObject(i);
				String _name = object.getString("user_name");
				// For COUNTRIES rankings user_name holds a country code, which is turned into a
				// display name.
				if (score_type.equals("COUNTRIES"))
				    _name=Tools.getCountryName(_name);
				final int _pos = object.getInt("position");
				final int points = object.getInt("points");
				final HighScore h = new HighScore(_pos, _name, points, 1f, 1);
				mHighscores.add(h);
			}

			// optJSONObject yields null when USER_SCORE is absent, so position and points then
			// keep their -1 defaults.
			final JSONObject uscore_object = jSONObject.optJSONObject("USER_SCORE");
			if (uscore_object != null){
				points = uscore_object.getInt("points");
				position = uscore_object.getInt("position");
			}
			// ALL_AMOUNT is required: getInt throws JSONException when it is missing, turning the
			// whole task into an error.
			allAmount=jSONObject.getInt("ALL_AMOUNT");
			return true;
		}
		else return false;
    }

    
	@Override
	protected void onPostExecute(Boolean result) {
        // Without a listener the results are simply dropped.
        if (listener==null) return;

		if (result) {
			listener.onSuccess(mHighscores, position, points, allAmount, username);
		}
		else
            listener.onError();
	}
}
