/*
 * Replaces both steps of the parent task with the Facebook Graph scores API. The upload step first
 * reads the app's scoreboard into mHighscores and notes the current user's name, score and rank.
 * It then posts the best unsent local score unless the board already shows one at least as high.
 * The fetch step does nothing and returns true, so the list built during upload is what
 * onPostExecute delivers. Both Graph calls block through executeAndWait, which suits the
 * background thread.
 */
package com.lorviza.geoquiz.network;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.lorviza.geoquiz.GeoQuizApplication;
import com.lorviza.geoquiz.HighScore;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.ui.GameActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HighscoreFriendsAsyncTask extends HighscoreAsyncTask {

    public HighscoreFriendsAsyncTask(GameActivity context, HighscoreAsyncTaskListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean addUserHighscores(String game_type, String score_type) throws JSONException, IOException{
    	HighScoreHandler dh = HighScoreHandler.getInstance(mContext);
    	getFacebookHighscores();
    	// A failed Graph read sets mHighscores to null, which fails the task.
    	if (mHighscores==null)	return false;

        ArrayList<HighScore> unsent_fb_highscores = dh.getNotSentFbHighscores();

        // if no new scores to add return true and get new highscores after that
    	if (unsent_fb_highscores.size()==0) 
    		return true;
    	
    	int maxHighscore = getMaxHighscore(unsent_fb_highscores);
    	
    	// username is set only when the user appears on the board; with a board score of 150 and a
    	// local best of 120 the queue is just cleared without a request.
    	if (username!=null && points >= maxHighscore){
    		dh.removeUnsentFbHighscores();
    		return true;
    	}
    	else{
    		String userId = mContext.app.getFacebookUserId();
    		Bundle params = new Bundle();
    		params.putString("score", String.valueOf(maxHighscore));
    		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), userId + "/scores", params, HttpMethod.POST);
    		// A missing JSON body counts as failure and keeps the queue for a retry.
    		if (request.executeAndWait().getJSONObject() == null)
    			return false;
    		// Mirrors the posted score in the list already loaded, so the listener sees it without
    		// another read.
    		updateUserHighscore(maxHighscore);
    		dh.removeUnsentFbHighscores();
    		return true;
    	}
	}
    
    
    private void getFacebookHighscores() throws IOException, JSONException{
    	GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), GeoQuizApplication.FACEBOOK_APP_ID + "/scores", null, HttpMethod.GET);
    	JSONObject response = request.executeAndWait().getJSONObject();
    	if (response == null){
    		mHighscores = null;
    		return;
    	}
    	String userId = mContext.app.getFacebookUserId();
    	JSONArray data = response.getJSONArray("data");
    	for (int i = 0; i < data.length(); i++){
    		JSONObject score = data.getJSONObject(i);
    		JSONObject user = score.getJSONObject("user");
    		// Rank is the 1-based index in response order, and it is stored as the entry's id,
    		// which later becomes position.
    		HighScore h = new HighScore(i + 1, user.getString("name"), score.getInt("score"), 1f, 1);
    		mHighscores.add(h);
    		if (user.getString("id").equals(userId)){
    			username = h.name;
    			points = h.points;
    			position = h.id;
    		}
    	}
    }
    
    
    /**
     * Returns -1 for an empty list; the caller only reaches this with at least one score.
     */
    private int getMaxHighscore(ArrayList<HighScore>list){
    	int maxHighscore = -1;
    	for (HighScore s : list)
    		if (s.points>maxHighscore)
    			maxHighscore=s.points;
    	
    	return maxHighscore;
    }
    
    
    /**
     * Matches by display name and updates only the first entry with that name.
     */
    private boolean updateUserHighscore(int newPoints){
    	if (username!=null){
			for (HighScore s:mHighscores)
        		if (s.name.equals(username)){
        			points = newPoints;
            		s.points = newPoints;
    				return true;
        		}
		}
    	return false;
    }
    
    @Override
    protected boolean getHighScores(String game_type, String score_type, String page) throws JSONException, IOException{
    	return true;
    }

}
