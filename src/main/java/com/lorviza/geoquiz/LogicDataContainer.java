/*
 * Serializable state shared by the Logic instances of one game and saved across restarts: total
 * and per-round points and answer counts, the current streak, the answered questions and training
 * targets. Its two methods turn the totals into an average answer time and a penalized score
 * ratio.
 */
package com.lorviza.geoquiz;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;

public class LogicDataContainer implements Serializable {
	public Integer points = 0;
	public Integer multiply = 0;
	public Integer inRow = 0;

	public Integer allPosQuestionAmount = 0;
	public Integer allQuestionAmount = 0;

	public String mode;

	/**
	 * Each per-round list is filled with three zeros by the constructor, so Logic can update them
	 * by index.
	 */
	public ArrayList<Integer> roundPoints = new ArrayList<Integer>(3);
	public ArrayList<Integer> roundPosQuestionAmount = new ArrayList<Integer>(3);
	public ArrayList<Integer> roundAllQuestionAmount = new ArrayList<Integer>(3);
	public ArrayList<Question> roundQuestions = new ArrayList<Question>();
	public int trainingQuestionAmount = 0;
	public int correctQuestions = 0;
	public int correctLimitQuestions = 0;

	public LogicDataContainer() {
		roundPoints.add(0);
		roundPoints.add(0);
		roundPoints.add(0);
		roundPosQuestionAmount.add(0);
		roundPosQuestionAmount.add(0);
		roundPosQuestionAmount.add(0);
		roundAllQuestionAmount.add(0);
		roundAllQuestionAmount.add(0);
		roundAllQuestionAmount.add(0);
	}

	/**
	 * Average seconds per answer over 180 seconds, rounded half-up to two places: 40
	 * answers give 4.5.
	 */
	public float getTimeForQuestion() {
		float res = allQuestionAmount != 0 ? 180f / allQuestionAmount : 0f;
		res = new BigDecimal(String.valueOf(res)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		return res;
	} 

	/**
	 * Correct ratio minus penalties for few answers and slow answers, clamped at 0: 16 of 20
	 * correct gives 0.8, minus 0.1 because fewer than 20 are correct, minus 0.5 because 180 / 20 =
	 * 9 exceeds 6, so 0.2.
	 */
	public float getPercentScore() {
		// With zero answers this float division yields NaN, which the first branch below replaces
		// with 0.
		float res = (allPosQuestionAmount / (float) allQuestionAmount);
		if (allQuestionAmount == 0) {
			res = 0f;
		} else if (allQuestionAmount < 5) {
			res -= 0.8;
		} else if (allPosQuestionAmount < 10) {
			res -= 0.5;
		} else if (allPosQuestionAmount < 15) {
			res -= 0.25;
		} else if (allPosQuestionAmount < 20) {
			res -= 0.1;
		}

		// slower answers get a larger penalty
		float timeForQ = getTimeForQuestion();
		if (timeForQ > 6) {
			res -= 0.5;
		} else if (timeForQ > 4.5) {
			res -= 0.3;
		} else if (timeForQ > 3.5) {
			res -= 0.2;
		} else if (timeForQ > 2.5) {
			res -= 0.1;
		}
		if (res < 0) {
			res = 0f;
		}
		return res;
	}
}
