/*
 * Represents a user record identified by an int userId and a guid string, with a zip code, a
 * nickname, a lastActiveLT timestamp and an upgradedToNewApp flag. Instances are made only through
 * the nested Builder. After that, every field but userId can be changed through plain setters, so
 * userId is fixed once build() runs. newBuilder(user) copies all six fields into a new builder,
 * which is the only way to get a User with a different userId that is based on an existing one.
 */
package com.belronia.smokesense.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class User implements Serializable {

	/**
	 * Primitive int, so a builder that never calls setUserId yields 0 here.
	 */
	private int userId;
	private String guid;
	private String zipCode;
	private String nickname;
	private DateTime lastActiveLT;
	private boolean upgradedToNewApp;

	private User(Builder builder) {
		this.userId = builder.userId;
		this.guid = builder.guid;
		this.zipCode = builder.zipCode;
		this.nickname = builder.nickname;
		this.lastActiveLT = builder.lastActiveLT;
		this.upgradedToNewApp = builder.upgradedToNewApp;
	}

	public int getUserId() {
		return userId;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public DateTime getLastActiveLT() {
		return lastActiveLT;
	}

	public void setLastActiveLT(DateTime lastActiveLT) {
		this.lastActiveLT = lastActiveLT;
	}

	public boolean getUpgradedToNewApp() {
		return upgradedToNewApp;
	}

	public void setUpgradedToNewApp(boolean upgradedToNewApp) {
		this.upgradedToNewApp = upgradedToNewApp;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static Builder newBuilder(User user) {
		return new Builder(user);
	}

	public static final class Builder {

		int userId;
		String guid;
		String zipCode;
		String nickname;
		DateTime lastActiveLT;
		boolean upgradedToNewApp;

		private Builder() {}

		/**
		 * Copies field references. Joda DateTime and String are immutable, so the source User and
		 * any User later built from this builder share these values, and neither can alter them in
		 * place.
		 */
		private Builder(User user) {
			this.userId = user.userId;
			this.guid = user.guid;
			this.zipCode = user.zipCode;
			this.nickname = user.nickname;
			this.lastActiveLT = user.lastActiveLT;
			this.upgradedToNewApp = user.upgradedToNewApp;
		}

		public Builder setUserId(int userId) {
			this.userId = userId;
			return this;
		}

		public Builder setGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public Builder setZipCode(String zipCode) {
			this.zipCode = zipCode;
			return this;
		}

		public Builder setNickname(String nickname) {
			this.nickname = nickname;
			return this;
		}

		public Builder setLastActiveLT(DateTime lastActiveLT) {
			this.lastActiveLT = lastActiveLT;
			return this;
		}

		public Builder setUpgradedToNewApp(boolean upgradedToNewApp) {
			this.upgradedToNewApp = upgradedToNewApp;
			return this;
		}

		public User build() {
			return new User(this);
		}

	}

}
