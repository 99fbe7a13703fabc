// Stand-in for the Facebook SDK (game requests are not rebuilt): the message of a game request.
package com.facebook.share.model;

public class GameRequestContent {

	private final String message;

	private GameRequestContent(Builder builder) {
		this.message = builder.message;
	}

	public String getMessage() {
		return message;
	}

	public static class Builder {
		private String message;

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public GameRequestContent build() {
			return new GameRequestContent(this);
		}
	}
}
