/*
 * Callbacks a view fires before and after correct or wrong answers.
 */
package com.lorviza.geoquiz;

public interface AnswersListener {
	public void beforeCorrectAnswer();
	public void correctAnswer();
	public void beforeWrongAnswer();
	public void wrongAnswer();
	public void clicked();
}
