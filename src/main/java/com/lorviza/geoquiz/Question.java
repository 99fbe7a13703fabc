/*
 * Holds one quiz question: its type constant, the country asked about, four candidate answers, a
 * skill level, and whether the player's answer is still unknown, correct or wrong.
 */
package com.lorviza.geoquiz;

import java.io.Serializable;

public class Question implements Serializable {

	public static final int TYPE_COUNTRY_TO_FLAG = 1;
	public static final int TYPE_COUNTRY_TO_CAPITAL = 2;
	public static final int TYPE_COUNTRY_TO_SHAPE = 3;
	
	public static final int ANSWER_TYPE_UNKNOWN = 1;
	public static final int ANSWER_TYPE_CORRECT = 2;
	public static final int ANSWER_TYPE_WRONG = 3;
	
	private int type;
	private int skill;
	/**
	 * Starts as unknown and changes only through setAnswerType, since the constructor does not
	 * take it.
	 */
	private int answerType = ANSWER_TYPE_UNKNOWN;
	
	//
	// All question and answer properties should be stored here
	//
	public CountryToDraw question;
	private CountryToDraw[] answers;
	
	public Question(int type, CountryToDraw question, CountryToDraw[] answers, int skill) {
		super();
		
		this.type = type;
		this.question = question;
		// The array is stored as passed, so later changes to it by the caller show through
		// getAnswers.
		this.answers = answers;
		this.skill = skill;
	}

	public int getType() {
		return type;
	}

	public CountryToDraw getQuestion() {
		return question;
	}

	public CountryToDraw[] getAnswers() {
		return answers;
	}

	public int getSkill() {
		return skill;
	}

	public int getAnswerType() {
		return answerType;
	}
	
	public void setAnswerType(int answerType) {
		this.answerType = answerType;
	}

	@Override
	public String toString() {
		return "[question: " + question + "]";
	}
	
	
}
