/*
 * Maps each legacy Question to the Choices picked for it; keys match by identity, since that
 * Question defines no equals or hashCode.
 */
package com.belronia.smokesense.legacy;

import com.belronia.smokesense.model.Choice;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;

public class Answers implements Serializable {

	private Dictionary<Question, List<Choice>> answers;

	public Answers() {
		this.answers = new Hashtable<Question, List<Choice>>();
	}

	public Answers(Dictionary<Question, List<Choice>> answers) {
		this.answers = answers;
	}

	public void setAnswers(Question question, List<Choice> answers) {
		// Putting the same question again replaces its earlier list; the default Hashtable throws
		// NullPointerException on a null question or list.
		this.answers.put(question, answers);
	}

	public Dictionary<Question, List<Choice>> getAnswers() {
		return this.answers;
	}
}
