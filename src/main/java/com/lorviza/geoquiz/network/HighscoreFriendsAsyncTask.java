package com.lorviza.geoquiz.network;

import android.os.Bundle;

import com.lorviza.geoquiz.HighScore;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.ui.GameActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class HighscoreFriendsAsyncTask extends HighscoreAsyncTask {

    public HighscoreFriendsAsyncTask(GameActivity context, HighscoreAsyncTaskListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean addUserHighscores(String game_type, String score_type) throws JSONException, IOException{
    	HighScoreHandler dh = HighScoreHandler.getInstance(mContext);
    	getFacebookHighscores();
    	if (mHighscores==null)	return false;

        ArrayList<HighScore> unsent_fb_highscores = dh.getNotSentFbHighscores();

        // if no new scores to add return true and get new highscores after that
    	if (unsent_fb_highscores.size()==0) 
    		return true;
    	
    	int maxHighscore = getMaxHighscore(unsent_fb_highscores);
    	
    	if (username!=null && points >= maxHighscore){
    		dh.removeUnsentFbHighscores();
    		return true;
    	}
    	else{
    		String userId = mContext.app.getFacebookUserId();
    		Bundle params = new Bundle();
    		params.putString("score", String.valueOf(maxHighscore));
            // TODO: implement
    		return false;
    	}
	}
    
    
    private void getFacebookHighscores() throws IOException, JSONException{
        // TODO: implement
    }
    
    
    private int getMaxHighscore(ArrayList<HighScore>list){
    	int maxHighscore = -1;
    	for (HighScore s : list)
    		if (s.points>maxHighscore)
    			maxHighscore=s.points;
    	
    	return maxHighscore;
    }
    
    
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
