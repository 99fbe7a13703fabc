/*
 * Runs the game rules for one round step in challenge or training mode. An answer call updates
 * counters in the shared LogicDataContainer, which outlives single steps and is saved into the
 * Bundle, then records the answer in the database and produces the next Question. In challenge
 * mode points depend on answer time, difficulty and streak, and difficulty rises after runs of
 * correct answers; in training mode questions come from a list fetched once, and the step ends
 * when it is empty. Achievement hooks wrap every answer so they see the state before and after the
 * update.
 */
package com.lorviza.geoquiz;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.db.DatabaseHandler;

import java.util.LinkedList;

public class Logic {
	private static final int CORRECT_POINTS_BASE = 75;
	private static final int NO_DIFF_1_QUESTS = 5;
	private static final int NO_DIFF_2_QUESTS = 10;
	private static final int NO_DIFF_3_QUESTS = 15;
	/**
	 * Challenge play time returned by getPlayTime.
	 */
	public static final long PLAY_TIME = 60;

	/**
	 * Correct answers counted since the last difficulty change.
	 */
	private int noQuests = 0;
	private int difficulty = 1;

	private int questionAmount = 0;
	private int posQuestionAmount = 0;

	private Question currentQuestion;

	private LinkedList<CountryToDraw> questions;

	QuestionsGenerator generator;

	private DatabaseHandler db;
	private AchievementHandler achievementHandler;

	private String mMode;
	private int stepNumber;
	public LogicDataContainer dataContainer;
	private LogicListener listener;

	/**
	 * Cached result of getPlayTime; -1 until the first call.
	 */
	private long mPlayTime = -1;

	/**
	 * step is 1-based and indexes the three per-round lists at step - 1, so only 1 to 3 are valid.
	 */
	public Logic(Context context, LogicDataContainer _dataContainer, int step,
			LogicListener listener, String mMode) {
		this.mMode = mMode;
		achievementHandler = AchievementHandler.getInstance(context);
		if (_dataContainer == null) {
			_dataContainer = new LogicDataContainer();
		}
		this.dataContainer = _dataContainer;
		// The streak starts again at every step even when the container is reused; totals and
		// points carry over.
		dataContainer.multiply = 0;
		dataContainer.mode = mMode;
		this.listener = listener;
		this.stepNumber = step;
		generator = QuestionsGenerator.getInstance();
		generator.nextStep();
		db = DatabaseHandler.getInstance(context);
		if (mMode.equals("TRAINING")) {
			dataContainer.trainingQuestionAmount = generator
					.getTrainingQuestionsAmount(
							TrainingProgress.getInstance()
									.getQuestionDifficulty(),
							TrainingProgress.getInstance().getQuestionType(),
							TrainingProgress.getInstance().getContinent());
			// Training pass mark is 90% truncated: 25 questions need 22 correct.
			dataContainer.correctLimitQuestions = getAmountOfCorrectQuestions(dataContainer.trainingQuestionAmount);
			dataContainer.correctQuestions = 0;
		}
	}

	public int getPoints() {
		return dataContainer.points;
	}

	/**
	 * A null current question means training has run out of questions, so the answer is ignored.
	 */
	public void correctAnswer(float time) {
		if (currentQuestion == null) {
			return;
		}
		// beforeAnswer sees counters from before this answer, afterAnswer sees them after.
		achievementHandler.beforeAnswer(dataContainer, stepNumber, true, mMode);
		posQuestionAmount++;
		questionAmount++;
		dataContainer.allPosQuestionAmount += 1;
		dataContainer.roundAllQuestionAmount.set(stepNumber - 1,
				dataContainer.roundAllQuestionAmount.get(stepNumber - 1) + 1);
		dataContainer.roundPosQuestionAmount.set(stepNumber - 1,
				dataContainer.roundPosQuestionAmount.get(stepNumber - 1) + 1);
		dataContainer.allQuestionAmount += 1;
		dataContainer.multiply += 1;
		dataContainer.inRow += 1;
		if (mMode.equals("CHALLENGE")) {
			// Base is 75 times difficulty; a time under 2 raises it by tier, e.g. difficulty 1 at
			// time 1.0 gives (int) (75 * 2.25) = 168.
			int res = CORRECT_POINTS_BASE * difficulty;
			if (time < 0.9) {
				res = (int) (res * 2.5);
			} else if (time >= 0.9 && time < 1.1) {
				res = (int) (res * 2.25);
			} else if (time >= 1.1 && time < 1.4) {
				res = res * 2;
			} else if (time >= 1.4 && time < 1.6) {
				res = (int) (res * 1.75);
			} else if (time >= 1.6 && time < 1.8) {
				res = (int) (res * 1.5);
			} else if (time >= 1.8 && time < 2) {
				res = (int) (res * 1.25);
			}
			
			// Only exact streak lengths trigger anything: 5, 10, 15, 20, 30 and 35 add bonus
			// points, while 7, 17 and 32 only pass a time boost of 3, 6 and 10 to the listener.
			if (dataContainer.multiply == 5) {
				res += 500;
				listener.extraInfo(dataContainer.multiply, 500, -1);
			} else if (dataContainer.multiply == 7) {
				listener.extraInfo(-1, -1, 3);
			} else if (dataContainer.multiply == 10) {
				res += 750;
				listener.extraInfo(dataContainer.multiply, 750, -1);
			} else if (dataContainer.multiply == 15) {
				res += 1000;
				listener.extraInfo(dataContainer.multiply, 1000, -1);
			} else if (dataContainer.multiply == 17) {
				listener.extraInfo(-1, -1, 6);
			} else if (dataContainer.multiply == 20) {
				res += 1500;
				listener.extraInfo(dataContainer.multiply, 1500, -1);
			} else if (dataContainer.multiply == 30) {
				res += 3000;
				listener.extraInfo(dataContainer.multiply, 3000, -1);
			} else if (dataContainer.multiply == 32) {
				listener.extraInfo(-1, -1, 10);
			} else if (dataContainer.multiply == 35) {
				res += 5000;
				listener.extraInfo(dataContainer.multiply, 5000, -1);
			}
			dataContainer.points += res;
			int rp = dataContainer.roundPoints.get(stepNumber - 1) + res;
			dataContainer.roundPoints.set(stepNumber - 1, rp);
			// Difficulty rises from 1 to 2 after 5 correct answers, to 3 after 10 more and to 4
			// after 15 more; wrong answers do not reset the counter.
			noQuests++;
			if (difficulty == 1 && noQuests == NO_DIFF_1_QUESTS) {
				noQuests = 0;
				difficulty = 2;
			} else if (difficulty == 2 && noQuests == NO_DIFF_2_QUESTS) {
				noQuests = 0;
				difficulty = 3;
			} else if (difficulty == 3 && noQuests == NO_DIFF_3_QUESTS) {
				noQuests = 0;
				difficulty = 4;
			}
		} else if (mMode.equals("TRAINING")) {
			dataContainer.correctQuestions++;
		}
		achievementHandler
				.afterAnswer(dataContainer, stepNumber, true, mMode);
		// The answer is recorded and the question stored in the round history before the next
		// question replaces currentQuestion.
		db.countryAnswer(true, stepNumber, currentQuestion.getQuestion());
		currentQuestion.setAnswerType(Question.ANSWER_TYPE_CORRECT);
		dataContainer.roundQuestions.add(currentQuestion);
		generateQuestion();
	}

	/**
	 * Wrong answers score nothing and reset both streak counters; difficulty and its counter stay
	 * unchanged.
	 */
	public void wrongAnswer() {
		if (currentQuestion == null) {
			return;
		}
		achievementHandler
				.beforeAnswer(dataContainer, stepNumber, false, mMode);
		questionAmount++;
		dataContainer.allQuestionAmount += 1;
		dataContainer.roundAllQuestionAmount.set(stepNumber - 1,
				dataContainer.roundAllQuestionAmount.get(stepNumber - 1) + 1);
		dataContainer.multiply = 0;
		dataContainer.inRow = 0;

		achievementHandler
				.afterAnswer(dataContainer, stepNumber, false, mMode);
		Log.d("Logic", "db: " + db);
		db.countryAnswer(false, stepNumber, currentQuestion.getQuestion());
		currentQuestion.setAnswerType(Question.ANSWER_TYPE_WRONG);
		dataContainer.roundQuestions.add(currentQuestion);
		generateQuestion();
	}

	public int getDifficulty() {
		return difficulty;
	}

	/**
	 * Saves the counters and the container under fixed keys that onRestoreInstanceState reads
	 * back.
	 */
	public void onSaveInstanceState(Bundle bundle) {
		bundle.putInt("noQuests", noQuests);
		bundle.putInt("difficulty", difficulty);
		bundle.putInt("questionAmount", questionAmount);
		bundle.putInt("posQuestionAmount", posQuestionAmount);
		bundle.putInt("stepNumber", stepNumber);
		bundle.putSerializable("dataContainer", dataContainer);
	}

	/**
	 * Replaces the container with the saved one; mode and listener keep the values given to the
	 * constructor.
	 */
	public void onRestoreInstanceState(Bundle bundle) {
		noQuests = bundle.getInt("noQuests", noQuests);
		dataContainer = (LogicDataContainer) bundle
				.getSerializable("dataContainer");
		difficulty = bundle.getInt("difficulty", difficulty);
		questionAmount = bundle.getInt("questionAmount", questionAmount);
		posQuestionAmount = bundle.getInt("posQuestionAmount",
				posQuestionAmount);
		stepNumber = bundle.getInt("stepNumber", stepNumber);
	}

	/**
	 * Builds the first question on demand; later ones come from the answer methods.
	 */
	public Question getQuestion() {
		if (currentQuestion == null) {
			generateQuestion();
		}
		return currentQuestion;
	}

	private void generateQuestion() {
		if (mMode.equals("TRAINING")) {
			int qtype = TrainingProgress.getInstance().getQuestionType();
			int qdiff = TrainingProgress.getInstance().getQuestionDifficulty();
			// The training list is fetched once per Logic and consumed with poll, so each country
			// is asked at most once per step.
			if (questions == null) {
				questions = generator.getTrainingQuestions(qdiff, qtype,
						TrainingProgress.getInstance().getContinent());
			}
			CountryToDraw currentQ = questions.poll();
			if (currentQ == null) {
				Log.d("Logic", "currentQuestion sets to null");
				currentQuestion = null;
			} else {
				currentQuestion = generator.getTrainingQuestion(currentQ, qtype,
						qdiff);
				Log.d("Logic", "currentQuestion: " + currentQuestion);
			}
		} else {
			currentQuestion = generator.getQuestion(difficulty, stepNumber);
		}
	}

	/**
	 * Truncates 90% of the total, so 9 questions need 8 correct.
	 */
	public static int getAmountOfCorrectQuestions(int allAmount) {
		return (int) (allAmount * 0.9);
	}

	/**
	 * Caches the first result, so the mode argument of later calls has no effect; an unknown mode
	 * yields -1.
	 */
	public long getPlayTime(String mMode) {
		if (mPlayTime != -1) {
			return mPlayTime;
		}
		long res = -1;
		if (mMode.equals("CHALLENGE")) {
			res = PLAY_TIME;
		} else if (mMode.equals("TRAINING")) {
			res = getTimeForQuestion(
					TrainingProgress.getInstance().getQuestionDifficulty(),
					TrainingProgress.getInstance().getQuestionType());
		}
		mPlayTime = res;
		return mPlayTime;
	}

	/**
	 * Difficulty 1 gives 6, 2 gives 3, 3 gives 4, and any other value gives -1.
	 */
	public static int getTimeForQuestion(int qdiff, int qtype) {
		if (qdiff == 1) {
			return 6;
		} else if (qdiff == 2) {
			return 3;
		} else if (qdiff == 3) {
			return 4;
		}
		return -1;
	}
}
