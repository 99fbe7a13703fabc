/*
 * Sends the user's chosen name and country to the score server in a CHANGE_NAME_AND_COUNTRY
 * request on a background thread. The result comes back on the main thread through the listener,
 * which receives the task itself so it can read the public username and country fields.
 * ClientProtocolException, JSONException and IOException become a false result and an onError
 * call.
 */
package com.lorviza.geoquiz.network;

import android.content.Context;
import android.os.AsyncTask;

import com.lorviza.geoquiz.utils.DeviceUuidGenerator;
import com.lorviza.geoquiz.utils.Tools;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HighscoreSettingsAsyncTask extends AsyncTask<String, String, Boolean> {
	private HighscoreSettingsAsyncTaskListener listener;
	/**
	 * Holds the name exactly as given; truncation acts only on a local copy, so this field can be
	 * longer than what was sent.
	 */
	public String username;
    public String country;
    private Context context;
    
    public interface HighscoreSettingsAsyncTaskListener{
    	void onSuccess(HighscoreSettingsAsyncTask task);
    	void onError(HighscoreSettingsAsyncTask task);
    }
    
    public HighscoreSettingsAsyncTask(HighscoreSettingsAsyncTaskListener listener, String username, String country, Context context){
    	this.listener=listener;
    	this.username=username;
    	this.country=country;
    	this.context=context;
    }
    
	@Override
	protected Boolean doInBackground(String... params) {

    	try {
			if (changeUsernameAndCountry(username,country))
				return true;
    	} catch (ClientProtocolException e) {
		} catch (JSONException e) {
		} catch (IOException e) {
		}
        return false;
		
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		// There is no null check here, so a listener must be supplied.
		if (result)
			listener.onSuccess(this);
		else
			listener.onError(this);
	}
    
	
    private boolean changeUsernameAndCountry(String _username, String _country) throws IOException, JSONException {
    	   final List<NameValuePair> postdata = new LinkedList<NameValuePair>();
    	   
    		String playerkey=DeviceUuidGenerator.generate();
        	String hash;
        	
        	// name, at most 30 characters
    		if (_username.length()>30)
    			_username=_username.substring(0, 30);
        	
        	  postdata.add(new BasicNameValuePair("requestType", "CHANGE_NAME_AND_COUNTRY" ));        	
              postdata.add(new BasicNameValuePair("player_key", playerkey));
              postdata.add(new BasicNameValuePair("player_name", _username));
              postdata.add(new BasicNameValuePair("player_country", _country));
  	
    		// The hash covers the truncated name, country and device key in that order, so it
    		// matches the player_name actually sent.
    		String check_hash = _username + _country + playerkey;
    		hash=Tools.getHash(context, check_hash);     
      postdata.add(new BasicNameValuePair("check_hash", hash));
      final JSONObject obj = HttpClient.SendHttpPost(postdata);
      if ((obj.getString("RESULT")).equals("OK"))
      return true;
      
      return false;
    }
}
