// Stand-in for the Facebook SDK (the Graph API is not rebuilt): the answer to a Graph request,
// whose JSON object is null when the request failed.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

	private final JSONObject jsonObject;

	GraphResponse(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	public JSONObject getJSONObject() {
		return jsonObject;
	}
}
