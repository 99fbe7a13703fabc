/*
 * Runs the third quiz step: a country's shape is shown, and the player picks the matching country
 * from four answer views. Setup binds the views in init, then runs the base initialization and
 * refreshes the top-right area. Each handleNextQuestion call loads the shape drawable named by the
 * question, scales it within fixed limits through Tools and assigns the four answers. The
 * AnswersListener callbacks disable input, score the answer, mark the right choice on a miss and
 * move to State.BEFORE_NEXT_QUESTION.
 */
package com.lorviza.geoquiz.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.lorviza.geoquiz.AnswersListener;
import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.State;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.utils.Log;
import com.lorviza.geoquiz.utils.Tools;
import com.lorviza.geoquiz.view.TextAnswer;

public class GameStep3Activity extends GameStepAbstractActivity implements
		AnswersListener {

	/**
	 * These limits go to Tools.createScaledBitmap together with the resources, which does the
	 * conversion.
	 */
	private static final int maxWidth = 160;
	private static final int maxHeight = 160;

	ImageView imageQuestion;
	TextAnswer textAnswer1;
	TextAnswer textAnswer2;
	TextAnswer textAnswer3;
	TextAnswer textAnswer4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The step starts only when there is no saved state, so a recreated activity keeps its
		// position.
		if (savedInstanceState == null) {
			changeState(State.START);
		}
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.main_step3);
	}

	@Override
	protected void initializeControls() {
		TrainingProgress trainingProgress = TrainingProgress.getInstance();

		// In challenge mode the header carries the step label and the points, with "0" if
		// dataContainer is null. Otherwise it carries the continent's string resource and no
		// points. The difficulty text appears only in training mode.
		initHeader(
				getString(R.string.step_3_title),
				mode.equals(CHALLENGE_MODE) ? getText(R.string.step_3_num)
						.toString() : getString(getResources()
						.getIdentifier(trainingProgress.getContinent(),
								"string", getPackageName())),
				mode.equals(CHALLENGE_MODE) ? (dataContainer == null ? "0"
						: dataContainer.points)
						+ " "
						+ getText(R.string.points) : "",
				mode.equals(TRAINING_MODE) ? Tools.getDifficultyName(
						getResources(),
						trainingProgress.getQuestionDifficulty()) : "");

		// The views must be bound before the base initialization runs, because enableButtons and
		// disableButtons use them.
		init();
		super.initializeControls();

		updateTopRight();
	}

	@Override
	protected void enableButtons() {
		textAnswer1.setClickable(true);
		textAnswer2.setClickable(true);
		textAnswer3.setClickable(true);
		textAnswer4.setClickable(true);
	}

	@Override
	protected void disableButtons() {
		textAnswer1.setClickable(false);
		textAnswer2.setClickable(false);
		textAnswer3.setClickable(false);
		textAnswer4.setClickable(false);
	}

	@Override
	protected void handleNextQuestion() {
		super.handleNextQuestion();

		if (currentQuestion == null) {
			return;
		}

		Log.i(TAG, "currentQuestion.getQuestion: "
				+ currentQuestion.getQuestion());

		Resources resources = getResources();

		// The image comes from the question's shape field, not from its flag.
		String question = currentQuestion.getQuestion().shape;
		int resId = resources.getIdentifier(question, "drawable",
				getPackageName());

		// A zero id means no drawable is named by shape, and the step stops with an exception.
		if (resId == 0) {
			throw new RuntimeException("No resId with question: "
					+ currentQuestion.getQuestion());
		}

		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);

		if (bitmap == null) {
			throw new RuntimeException("Decoding bitmap null: "
					+ currentQuestion.getQuestion());
		}

		// Scaling is done by Tools instead of a fixed stretch.
		Bitmap bitmapScaled = Tools.createScaledBitmap(getResources(),
				maxWidth, maxHeight, bitmap);

		imageQuestion.setImageBitmap(bitmapScaled);
		// Four answers are required. Unlike step 2, the answers keep their default text, and no
		// question text is set.
		CountryToDraw[] answers = currentQuestion.getAnswers();
		textAnswer1.setAnswer(answers[0]);
		textAnswer2.setAnswer(answers[1]);
		textAnswer3.setAnswer(answers[2]);
		textAnswer4.setAnswer(answers[3]);
		textAnswer1.setQuestion(currentQuestion.getQuestion());
		textAnswer2.setQuestion(currentQuestion.getQuestion());
		textAnswer3.setQuestion(currentQuestion.getQuestion());
		textAnswer4.setQuestion(currentQuestion.getQuestion());
	}

	protected void init() {
		imageQuestion = (ImageView) findViewById(R.id.image_question);

		textAnswer1 = (TextAnswer) findViewById(R.id.text_answer_1);
		textAnswer1.setListener(this);
		textAnswer2 = (TextAnswer) findViewById(R.id.text_answer_2);
		textAnswer2.setListener(this);
		textAnswer3 = (TextAnswer) findViewById(R.id.text_answer_3);
		textAnswer3.setListener(this);
		textAnswer4 = (TextAnswer) findViewById(R.id.text_answer_4);
		textAnswer4.setListener(this);
	}

	@Override
	public void correctAnswer() {
		changeState(State.BEFORE_NEXT_QUESTION);
	}

	@Override
	public void wrongAnswer() {
		highlightCorrectAnswer(false);
		changeState(State.BEFORE_NEXT_QUESTION);
	}

	@Override
	public void clicked() {
		// The first click makes all four answers unclickable, which blocks a second answer.
		disableButtons();
	}

	@Override
	public void beforeWrongAnswer() {
		// The miss is counted, then the correct choice is marked with highlight(true).
		logic.wrongAnswer();
		highlightCorrectAnswer(true);
	}

	@Override
	public void beforeCorrectAnswer() {
		// The time spent is startQuestionTime minus time. For example, 20 minus 17 gives 3, which
		// goes to logic.correctAnswer before the header is refreshed.
		float finishQuestionTime = startQuestionTime - time;
		logic.correctAnswer(finishQuestionTime);
		updateTopRight();
	}

	private void highlightCorrectAnswer(boolean green) {
		if (currentQuestion == null || currentQuestion.question == null) {
			return;
		}

		String answerName = currentQuestion.question.countryName;

		// The views are checked in order by country name. Only the first match is highlighted, and
		// none is highlighted if no name matches.
		if (textAnswer1.answer.countryName.equals(answerName)) {
			textAnswer1.highlight(green);
		} else if (textAnswer2.answer.countryName.equals(answerName)) {
			textAnswer2.highlight(green);
		} else if (textAnswer3.answer.countryName.equals(answerName)) {
			textAnswer3.highlight(green);
		} else if (textAnswer4.answer.countryName.equals(answerName)) {
			textAnswer4.highlight(green);
		}
	}

	@Override
	protected int getStepNumber() {
		return 3;
	}

}
