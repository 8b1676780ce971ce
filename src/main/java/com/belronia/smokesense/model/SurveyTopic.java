/*
 * Declares an empty class with no fields or methods, so it carries no data.
 */
package com.belronia.smokesense.model;

public class SurveyTopic {
}
