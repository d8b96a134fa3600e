/*
 * Declares one method, getAnswer, for types that supply an answer as a String.
 */
package com.jalsaza.forchildren.ui.learn;

public interface QuestionInterface {
    String getAnswer();
}
