package com.sromku.simple.fb.entities;

import android.os.Bundle;

/**
 * Stand-in for Simple Facebook's Open Graph story: an action on an object of a type at a url,
 * with the object's properties.
 */
public class Story {

	private final Bundle bundle_;

	private Story(Bundle bundle) {
		bundle_ = bundle;
	}

	/** "action", "type" and "url", and each object property under its own name. */
	public Bundle getBundle() {
		return bundle_;
	}

	public static class Builder {
		private final Bundle bundle_ = new Bundle();

		public Builder setObject(String type, String url) {
			bundle_.putString("type", type);
			bundle_.putString("url", url);
			return this;
		}

		public Builder addObjectProperty(String name, String value) {
			bundle_.putString(name, value);
			return this;
		}

		public Builder setAction(String action) {
			bundle_.putString("action", action);
			return this;
		}

		public Story build() {
			return new Story(bundle_);
		}
	}
}
