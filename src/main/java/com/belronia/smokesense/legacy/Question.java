/*
 * Describes a legacy quiz question with an id, a multiple-choice flag, its text and its Choices,
 * put together through a Builder whose addChoice appends choices in call order.
 */
package com.belronia.smokesense.legacy;

import com.belronia.smokesense.model.Choice;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Question implements Serializable {

	private final Integer id;
	private final Boolean isMultipleChoice;
	private final String text;
	private final List<Choice> choices;

	Question(Builder builder) {
		this.id = builder.id;
		this.isMultipleChoice = builder.isMultipleChoice;
		this.text = builder.text;
		// The builder's list is stored as is, so choices added to the builder after build, or
		// several questions built from one builder, all share and change the same list.
		this.choices = builder.choices;
	}

	public Integer getId() {
		return this.id;
	}

	public Boolean getIsMultipleChoice() {
		return this.isMultipleChoice;
	}

	public String getText() {
		return this.text;
	}

	public List<Choice> getChoices() {
		return this.choices;
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public static final class Builder {

		/**
		 * id and isMultipleChoice stay null when their setters are never called.
		 */
		private Integer id;
		private Boolean isMultipleChoice;
		private String text;
		private List<Choice> choices = new ArrayList<>();

		private Builder() {}

		public Builder setId(Integer id) {
			this.id = id;
			return this;
		}

		public Builder setIsMultipleChoice(Boolean isMultipleChoice) {
			this.isMultipleChoice = isMultipleChoice;
			return this;
		}

		public Builder setText(String text) {
			this.text = text;
			return this;
		}

		public Builder addChoice(Choice choice) {
			choices.add(choice);
			return this;
		}

		public Question build() {
			return new Question(this);
		}
	}
}
