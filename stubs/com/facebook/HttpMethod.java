// Stand-in for the Facebook SDK (the Graph API is not rebuilt): the method of a Graph request.
package com.facebook;

public enum HttpMethod {
	GET, POST
}
