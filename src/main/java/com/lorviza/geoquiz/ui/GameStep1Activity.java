/*
 * First quiz step: shows a country image with four text answers. The base class calls
 * setContentView() and initializeControls() from onCreate, and initializeControls fills the header
 * according to mode before binding the answer views. Each handleNextQuestion decodes the image
 * named by the question and hands the four answers to the views. The answer views report back
 * through the AnswersListener callbacks, which disable the buttons, report to logic and move the
 * state to BEFORE_NEXT_QUESTION.
 */
package com.lorviza.geoquiz.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lorviza.geoquiz.AnswersListener;
import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.State;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.utils.Tools;
import com.lorviza.geoquiz.view.TextAnswer;

public class GameStep1Activity extends GameStepAbstractActivity implements AnswersListener {

    TextAnswer textAnswer1;
    TextAnswer textAnswer2;
    TextAnswer textAnswer3;
    TextAnswer textAnswer4;
    ImageView imageQuestion;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a fresh start enters State.START. A recreated screen keeps whatever state the base
        // class restores.
        if (savedInstanceState == null) {
            changeState(State.START);
        }
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.main_step1);
    }

    @Override
    protected void initializeControls() {
        TrainingProgress prog = TrainingProgress.getInstance();
        // Arguments run top left, bottom left, top right, bottom right. In challenge mode the
        // bottom left holds the step number and the top right the points, "0 points" when no
        // container arrived. In training mode the bottom left holds the string resource named by
        // the continent and the bottom right the difficulty. If the mode matches neither, both of
        // those corners are empty.
        initHeader(getString(R.string.step_1_title), (mode.equals(CHALLENGE_MODE) ? getText(R.string.step_1_num).toString() : getString(getResources().getIdentifier(prog.getContinent(), "string", this.getPackageName()))), mode.equals(CHALLENGE_MODE) ? ((dataContainer == null ? "0" : dataContainer.points) + " " + getText(R.string.points)) : "", mode.equals(TRAINING_MODE) ? Tools.getDifficultyName(getResources(), prog.getQuestionDifficulty()) : "");
        // Binds the answer views before the base initialization, so base code that reaches the
        // overridden enableButtons() or handleNextQuestion() finds them set.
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
    protected int getStepNumber() {
        return 1;
    }

    @Override
    protected void handleNextQuestion() {
        super.handleNextQuestion();
        // The base call can leave currentQuestion null, and then nothing is drawn.
        if (currentQuestion == null) return;
        // The drawable is looked up by the question's draw name. A result of 0 means no such
        // drawable exists, and the step fails at once rather than showing an empty image.
        int resId = getResources().getIdentifier(currentQuestion.getQuestion().draw, "drawable", getPackageName());
        if (resId == 0) {
            throw new RuntimeException("No resId with question: " + currentQuestion.getQuestion());
        }
        // The target is always 130 by 80 dp. At a display density of 2.0 that is 260 by 160 pixels.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                130f, getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                80f, getResources().getDisplayMetrics());
        Bitmap b = BitmapFactory.decodeResource(getResources(), resId);
        if (b == null) {
            throw new RuntimeException("Decoding bitmap null: " + currentQuestion.getQuestion());
        }
        // Scales to exactly that size, ignoring the source aspect ratio, with filtering turned on.
        b = Bitmap.createScaledBitmap(b, width, height, true);


        imageQuestion.setImageBitmap(b);
        // Expects exactly four answers. Index i goes to textAnswer i+1.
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

    /**
     * Resets the green highlight that beforeWrongAnswer applied to the correct answer.
     */
    @Override
    public void wrongAnswer() {
        highlightCorrectAnswer(false);
        changeState(State.BEFORE_NEXT_QUESTION);


    }

    @Override
    public void clicked() {
        disableButtons();
    }

    @Override
    public void beforeWrongAnswer() {
        // The wrong answer is recorded before the correct one is highlighted green. wrongAnswer()
        // later sets it back to the plain button.
        logic.wrongAnswer();
        highlightCorrectAnswer(true);

    }

    /**
     * Finds the correct view by comparing country names, and the first match wins. If no view
     * holds the correct country, nothing is highlighted.
     */
    private void highlightCorrectAnswer(boolean green) {
        if (currentQuestion == null || currentQuestion.question == null) return;
        String correctCountry = currentQuestion.question.countryName;
        if (textAnswer1.answer.countryName.equals(correctCountry)) {
            textAnswer1.highlight(green);
        } else if (textAnswer2.answer.countryName.equals(correctCountry)) {
            textAnswer2.highlight(green);
        } else if (textAnswer3.answer.countryName.equals(correctCountry)) {
            textAnswer3.highlight(green);
        } else if (textAnswer4.answer.countryName.equals(correctCountry)) {
            textAnswer4.highlight(green);
        }
    }

    @Override
    public void beforeCorrectAnswer() {
        // The elapsed time in seconds since the question was shown is passed to the scoring logic.
        logic.correctAnswer((System.currentTimeMillis() - nextQuestionMillis) / 1000f);
        // Refreshes the top-right label after the score changes.
        updateTopRight();

    }
}
