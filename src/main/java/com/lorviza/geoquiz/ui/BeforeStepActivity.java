/*
 * Intro screen shown before game step 1, 2 or 3. It shows an image and explanatory text for the
 * level and, on "play next", starts the matching GameStep activity. getInfo runs from
 * setContentView and sets the mode and level that initializeControls later reads. Challenge mode
 * takes the level from the STEP extra, while training mode takes it from the TrainingProgress
 * question type and replaces the text with a formatted summary. The mode travels to the next
 * screen as the intent action, and the back key asks for confirmation before the screen closes.
 */
package com.lorviza.geoquiz.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorviza.geoquiz.Logic;
import com.lorviza.geoquiz.QuestionsGenerator;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.data.TrainingProgress;

public class BeforeStepActivity extends GameActivity {

    /**
     * This is the id passed to showDialog and matched in onCreateDialog.
     */
    private final static int DIALOG_CONFIRM = 1;

    /**
     * Only the values 1, 2 and 3 have matching branches. Any other level leaves the layout's
     * default image and text and makes "play next" do nothing.
     */
    private int mLevel;
    private View mBoard;

    private String mMode;
    private TrainingProgress mTrainingProgress;

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_before_step);
        // getInfo must run before initializeControls, because that method reads mMode, mLevel and,
        // in training mode, mTrainingProgress.
        getInfo();
    }

    @Override
    protected void initializeControls() {
        mBoard = findViewById(R.id.board);
        TextView contentText = (TextView) findViewById(R.id.before_step_content);
        ImageView imageView = (ImageView) findViewById(R.id.round_image);
        if (mLevel == 1) {
            imageView.setImageResource(R.drawable.flag_poland);
            contentText.setText(R.string.step_1_content);
        } else if (mLevel == 2) {
            imageView.setImageResource(R.drawable.poland_warsaw);
            contentText.setText(R.string.step_2_content);
        } else if (mLevel == 3) {
            imageView.setImageResource(R.drawable.shape_to_poland);
            contentText.setText(R.string.step_3_content);
        }

        // mMode is never null here because getInfo defaults it. Only TRAINING_MODE
        // replaces the text.
        if (mMode.equals(TRAINING_MODE)) {
            // In training mode the total number of questions depends on the current difficulty,
            // question type and continent stored in TrainingProgress.
            int training_questions_amount =
                    QuestionsGenerator
                            .getInstance()
                            .getTrainingQuestionsAmount(
                                    mTrainingProgress.getQuestionDifficulty(),
                                    mTrainingProgress.getQuestionType(),
                                    mTrainingProgress.getContinent());

            // The string resource name is built from the question type. For example, type 2 looks
            // up "step_2_content_training".
            int rid = getResources().getIdentifier("step_" + mTrainingProgress.getQuestionType() + "_content_training", "string", getPackageName());
            // The format arguments fill the string in order: the time per question, then the
            // number of correct answers required out of the total, then the total itself.
            String content = String.format(getString(rid),
                    Logic.getTimeForQuestion(
                            mTrainingProgress.getQuestionDifficulty(),
                            mTrainingProgress.getQuestionType()),
                    Logic.getAmountOfCorrectQuestions(training_questions_amount),
                    training_questions_amount);
            contentText.setText(content);
        }

        findViewById(R.id.play_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the inherited disabledButtons flag is set, taps are ignored, so the next
                // step cannot be started twice.
                if (disabledButtons) {
                    return;
                }

                // Step 1 starts without game data. Steps 2 and 3 forward the inherited
                // dataContainer so that earlier results carry on.
                if (mLevel == 1) {
                    Intent intent = new Intent(BeforeStepActivity.this, GameStep1Activity.class);
                    intent.putExtra("STEP", 1);
                    intent.setAction(mMode);
                    startActivityWithOutAnimations(intent, true);
                } else if (mLevel == 2) {
                    Intent intent = new Intent(BeforeStepActivity.this, GameStep2Activity.class);
                    intent.setAction(mMode);
                    intent.putExtra("DATA_CONTAINER", dataContainer);
                    intent.putExtra("STEP", 2);
                    startActivityWithOutAnimations(intent, true);
                } else if (mLevel == 3) {
                    Intent intent = new Intent(BeforeStepActivity.this, GameStep3Activity.class);
                    intent.setAction(mMode);
                    intent.putExtra("DATA_CONTAINER", dataContainer);
                    intent.putExtra("STEP", 3);
                    startActivityWithOutAnimations(intent, true);
                }
            }
        });
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        mBoard.startAnimation(translateAnimation);
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();

        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 500, 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(500);
        mBoard.startAnimation(translateAnimation);
    }

    /**
     * Decides the mode and the level from the launching intent.
     */
    private void getInfo() {

        // The mode arrives as the intent action. A null or empty action falls back to
        // CHALLENGE_MODE.
        mMode = getIntent().getAction();
        if (TextUtils.isEmpty(mMode)) {
            mMode = CHALLENGE_MODE;
        }

        if (mMode.equals(CHALLENGE_MODE)) {
            // A challenge with no STEP extra starts at level 1.
            mLevel = getIntent().getIntExtra("STEP", 1);
        } else {
            // Any mode other than challenge is treated as training. Its level is the question type
            // held by the shared TrainingProgress instance.
            mTrainingProgress = TrainingProgress.getInstance();
            mLevel = mTrainingProgress.getQuestionType();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CONFIRM:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Because the dialog is not cancelable, back cannot dismiss it. Only the yes or no
                // button closes it.
                builder.setMessage(R.string.confirm_end_of_game)
                        .setIcon(R.drawable.ic_launcher)
                        .setTitle(R.string.app_name)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // "Yes" closes this screen and ends the game from here.
                                        BeforeStepActivity.this.finish();
                                    }
                                })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // "No" only dismisses the dialog and stays on this screen.
                                dialog.cancel();
                            }
                        });
                dialog = builder.create();
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the default finish does not happen unless the
        // user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showDialog(DIALOG_CONFIRM);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
