package com.sromku.simple.fb.entities;

import android.os.Bundle;

/**
 * Stand-in for Simple Facebook's feed post; its fields are the feed dialog's parameters.
 */
public class Feed {

	private final Bundle bundle_;

	private Feed(Bundle bundle) {
		bundle_ = bundle;
	}

	public Bundle getBundle() {
		return bundle_;
	}

	public static class Builder {
		private final Bundle bundle_ = new Bundle();

		public Builder setName(String name) { bundle_.putString("name", name); return this; }
		public Builder setCaption(String caption) { bundle_.putString("caption", caption); return this; }
		public Builder setDescription(String description) { bundle_.putString("description", description); return this; }
		public Builder setPicture(String picture) { bundle_.putString("picture", picture); return this; }
		public Builder setLink(String link) { bundle_.putString("link", link); return this; }

		public Feed build() {
			return new Feed(bundle_);
		}
	}
}
