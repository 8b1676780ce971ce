/*
 * Gathers one guid's progress figures: profileTotal against profileAnswered, obsWeeksTotal against
 * obsWeeksSubmitted, and two groups of a max week id with start and end DateTimes, suffixed
 * Possible and Submitted, plus a moreThanTwoWeeks flag. Values arrive through the nested Builder,
 * whose build() copies them into a new instance that keeps public setters for every field. No
 * field is derived or checked here. profileAnswered is not compared with profileTotal,
 * moreThanTwoWeeks is not computed from the week counts or dates, and the Possible and Submitted
 * groups are not kept in order, so callers must supply consistent values.
 */
package com.belronia.smokesense.model;

import org.joda.time.DateTime;

public class UserProfileStats {

	private String guid;
	/**
	 * The four int counts default to 0 when unset, so a built instance cannot tell an unset count
	 * from a real zero.
	 */
	private int profileTotal;
	private int profileAnswered;
	private int obsWeeksTotal;
	private int obsWeeksSubmitted;
	/**
	 * maxWeekIdPossible, maxStartDatePossible and maxEndDatePossible are set independently, and
	 * nothing ties the dates to the week id. A caller changing one should set the other two in the
	 * same builder chain.
	 */
	private int maxWeekIdPossible;
	private DateTime maxStartDatePossible;
	private DateTime maxEndDatePossible;
	/**
	 * The Submitted trio mirrors the Possible trio and is likewise unchecked. For example,
	 * maxWeekIdSubmitted 7 with maxWeekIdPossible 5 builds without complaint.
	 */
	private int maxWeekIdSubmitted;
	private DateTime maxStartDateSubmitted;
	private DateTime maxEndDateSubmitted; 
	/**
	 * Stored as given. With obsWeeksSubmitted 3, this flag still reads false unless the builder
	 * sets it, since nothing here computes it.
	 */
	private boolean moreThanTwoWeeks;

	/**
	 * Copies all twelve builder fields at once. A new field must be added here, in the Builder
	 * copy constructor and as a setter; otherwise copies made by newBuilder(existing) will
	 * silently drop it.
	 */
	private UserProfileStats(Builder builder) {
		this.guid = builder.guid;
		this.profileTotal = builder.profileTotal;
		this.profileAnswered = builder.profileAnswered;
		this.obsWeeksTotal = builder.obsWeeksTotal;
		this.obsWeeksSubmitted = builder.obsWeeksSubmitted;
		this.maxWeekIdPossible = builder.maxWeekIdPossible;
		this.maxStartDatePossible = builder.maxStartDatePossible;
		this.maxEndDatePossible = builder.maxEndDatePossible;
		this.maxWeekIdSubmitted = builder.maxWeekIdSubmitted;
		this.maxStartDateSubmitted = builder.maxStartDateSubmitted;
		this.maxEndDateSubmitted = builder.maxEndDateSubmitted;
		this.moreThanTwoWeeks = builder.moreThanTwoWeeks;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public int getProfileTotal() {
		return profileTotal;
	}

	public void setProfileTotal(int profileTotal) {
		this.profileTotal = profileTotal;
	}

	public int getProfileAnswered() {
		return profileAnswered;
	}

	public void setProfileAnswered(int profileAnswered) {
		this.profileAnswered = profileAnswered;
	}

	public int getObsWeeksTotal() {
		return obsWeeksTotal;
	}

	public void setObsWeeksTotal(int obsWeeksTotal) {
		this.obsWeeksTotal = obsWeeksTotal;
	}

	public int getObsWeeksSubmitted() {
		return obsWeeksSubmitted;
	}

	public void setObsWeeksSubmitted(int obsWeeksSubmitted) {
		this.obsWeeksSubmitted = obsWeeksSubmitted;
	}

	public int getMaxWeekIdPossible() {
		return maxWeekIdPossible;
	}

	public void setMaxWeekIdPossible(int maxWeekIdPossible) {
		this.maxWeekIdPossible = maxWeekIdPossible;
	}

	public DateTime getMaxStartDatePossible() {
		return maxStartDatePossible;
	}

	public void setMaxStartDatePossible(DateTime maxStartDatePossible) {
		this.maxStartDatePossible = maxStartDatePossible;
	}

	public DateTime getMaxEndDatePossible() {
		return maxEndDatePossible;
	}

	public void setMaxEndDatePossible(DateTime maxEndDatePossible) {
		this.maxEndDatePossible = maxEndDatePossible;
	}

	public int getMaxWeekIdSubmitted() {
		return maxWeekIdSubmitted;
	}

	public void setMaxWeekIdSubmitted(int maxWeekIdSubmitted) {
		this.maxWeekIdSubmitted = maxWeekIdSubmitted;
	}

	public DateTime getMaxStartDateSubmitted() {
		return maxStartDateSubmitted;
	}

	public void setMaxStartDateSubmitted(DateTime maxStartDateSubmitted) {
		this.maxStartDateSubmitted = maxStartDateSubmitted;
	}

	public DateTime getMaxEndDateSubmitted() {
		return maxEndDateSubmitted;
	}

	public void setMaxEndDateSubmitted(DateTime maxEndDateSubmitted) {
		this.maxEndDateSubmitted = maxEndDateSubmitted;
	}

	public boolean getMoreThanTwoWeeks() {
		return moreThanTwoWeeks;
	}

	public void setMoreThanTwoWeeks(boolean moreThanTwoWeeks) {
		this.moreThanTwoWeeks = moreThanTwoWeeks;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	/**
	 * Starts from every current value of the given stats, so a caller can change only
	 * maxWeekIdSubmitted, for example, and rebuild while the original object stays as it is.
	 */
	public static Builder newBuilder(UserProfileStats userProfileStats) {
		return new Builder(userProfileStats);
	}

	public static final class Builder {

		String guid;
		int profileTotal;
		int profileAnswered;
		int obsWeeksTotal;
		int obsWeeksSubmitted;
		int maxWeekIdPossible;
		DateTime maxStartDatePossible;
		DateTime maxEndDatePossible;
		int maxWeekIdSubmitted;
		DateTime maxStartDateSubmitted;
		DateTime maxEndDateSubmitted;
		boolean moreThanTwoWeeks;

		private Builder() {
		}

		private Builder(UserProfileStats userProfileStats) {
			this.guid = userProfileStats.guid;
			this.profileTotal = userProfileStats.profileTotal;
			this.profileAnswered = userProfileStats.profileAnswered;
			this.obsWeeksTotal = userProfileStats.obsWeeksTotal;
			this.obsWeeksSubmitted = userProfileStats.obsWeeksSubmitted;
			this.maxWeekIdPossible = userProfileStats.maxWeekIdPossible;
			this.maxStartDatePossible = userProfileStats.maxStartDatePossible;
			this.maxEndDatePossible = userProfileStats.maxEndDatePossible;
			this.maxWeekIdSubmitted = userProfileStats.maxWeekIdSubmitted;
			this.maxStartDateSubmitted = userProfileStats.maxStartDateSubmitted;
			this.maxEndDateSubmitted = userProfileStats.maxEndDateSubmitted;
			this.moreThanTwoWeeks = userProfileStats.moreThanTwoWeeks;
		}

		public Builder setGuid(String guid) {
			this.guid = guid;
			return this;
		}

		public Builder setProfileTotal(int profileTotal) {
			this.profileTotal = profileTotal;
			return this;
		}

		public Builder setProfileAnswered(int profileAnswered) {
			this.profileAnswered = profileAnswered;
			return this;
		}

		public Builder setObsWeeksTotal(int obsWeeksTotal) {
			this.obsWeeksTotal = obsWeeksTotal;
			return this;
		}

		public Builder setObsWeeksSubmitted(int obsWeeksSubmitted) {
			this.obsWeeksSubmitted = obsWeeksSubmitted;
			return this;
		}

		public Builder setMaxWeekIdPossible(int maxWeekIdPossible) {
			this.maxWeekIdPossible = maxWeekIdPossible;
			return this;
		}

		public Builder setMaxStartDatePossible(DateTime maxStartDatePossible) {
			this.maxStartDatePossible = maxStartDatePossible;
			return this;
		}

		public Builder setMaxEndDatePossible(DateTime maxEndDatePossible) {
			this.maxEndDatePossible = maxEndDatePossible;
			return this;
		}

		public Builder setMaxWeekIdSubmitted(int maxWeekIdSubmitted) {
			this.maxWeekIdSubmitted = maxWeekIdSubmitted;
			return this;
		}

		public Builder setMaxStartDateSubmitted(DateTime maxStartDateSubmitted) {
			this.maxStartDateSubmitted = maxStartDateSubmitted;
			return this;
		}

		public Builder setMaxEndDateSubmitted(DateTime maxEndDateSubmitted) {
			this.maxEndDateSubmitted = maxEndDateSubmitted;
			return this;
		}

		public Builder setMoreThanTwoWeeks(boolean moreThanTwoWeeks) {
			this.moreThanTwoWeeks = moreThanTwoWeeks;
			return this;
		}

		public UserProfileStats build() {
			return new UserProfileStats(this);
		}

	}

}
