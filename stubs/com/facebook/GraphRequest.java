// Stand-in for the Facebook SDK (the Graph API is not rebuilt): requests for scores are answered
// from an in-memory store kept for the process. A POST to "{user-id}/scores" with a "score"
// parameter keeps that score for the user, named after the logged-in profile; a GET of
// "{app-id}/scores" returns the kept scores with their users, highest first, as
// {"data": [{"score": 1200, "user": {"id": "...", "name": "..."}}]}. A POST answers
// {"success": true}. Without a valid token a request fails.
package com.facebook;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	/** Kept scores by user id, each as {"score", "user"}. */
	private static Map<String, JSONObject> scores;

	private final AccessToken accessToken;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;

	public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
			HttpMethod httpMethod) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
	}

	/** Runs the request on the calling thread. */
	public GraphResponse executeAndWait() {
		synchronized (GraphRequest.class) {
			if (scores == null) {
				scores = new HashMap<String, JSONObject>();
			}
			if (accessToken == null || accessToken.isExpired() || !graphPath.endsWith("/scores")) {
				return new GraphResponse(null);
			}
			try {
				if (httpMethod == HttpMethod.POST) {
					String userId = graphPath.substring(0, graphPath.indexOf('/'));
					JSONObject user = new JSONObject().put("id", userId)
							.put("name", Profile.getCurrentProfile().getName());
					scores.put(userId, new JSONObject()
							.put("score", Integer.parseInt(parameters.getString("score"))).put("user", user));
					return new GraphResponse(new JSONObject().put("success", true));
				}
				List<JSONObject> kept = new ArrayList<JSONObject>(scores.values());
				Collections.sort(kept, new Comparator<JSONObject>() {
					@Override
					public int compare(JSONObject a, JSONObject b) {
						return b.optInt("score") - a.optInt("score");
					}
				});
				return new GraphResponse(new JSONObject().put("data", new JSONArray(kept)));
			} catch (JSONException e) {
				return new GraphResponse(null);
			}
		}
	}
}
