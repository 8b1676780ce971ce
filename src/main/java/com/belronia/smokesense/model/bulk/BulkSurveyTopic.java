/*
 * Declares an empty class with no fields or methods.
 */
package com.belronia.smokesense.model.bulk;

public class BulkSurveyTopic {
}
