/*
 * Drives the training page of the menu. A back button slides to the main menu, and a single large
 * button either starts a new session or continues the current one, both through the shared
 * TrainingProgress singleton, before opening TrainingMainActivity. onResume relabels that button
 * from the singleton's state each time the page returns. When a session is in progress, the label
 * shows a continent image plus the difficulty and level as text.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.view.ResizeAnimationListener;
import com.lorviza.geoquiz.view.SlideHorizontalAnimation;

public class TrainingFragment extends GameFragment {

    ImageButton mMain;
    Button mNewTraining;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The lookup goes through the activity's hierarchy, so the id main1 must stay distinct
        // from ids in the other menu fragments.
        mMain = (ImageButton) activity.findViewById(R.id.main1);
        mMain.setOnTouchListener(new ResizeAnimationListener());
        mMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    ((MenuActivity) activity).goFragmentLeft();
                }
            }
        });

        mNewTraining = (Button) activity.findViewById(R.id.training_button);
        mNewTraining.setOnTouchListener(new ResizeAnimationListener());
        mNewTraining.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    // A new session is started only when none is running, so an unfinished session
                    // is continued rather than restarted.
                    if (!TrainingProgress.getInstance().isTrainingInProgress()) {
                        TrainingProgress.getInstance().startTraining();
                    }
                    Intent intent = new Intent(activity, TrainingMainActivity.class);
                    activity.startActivityWithOutAnimations(intent);
                }
            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onActivityCreated on first display and runs again on return from
        // TrainingMainActivity. A reset made there therefore brings back the start button here.
        if (TrainingProgress.getInstance().isTrainingInProgress()) {
            setStatusButton();
        } else {
            setNewTrainingButton();
        }
    }

    private void setNewTrainingButton() {
        // Clearing the text leaves only the start drawable visible, removing any status text from
        // a previous session.
        mNewTraining.setText("");
        mNewTraining.setBackgroundResource(R.drawable.training_start);
    }

    private void setStatusButton() {
        String continent = TrainingProgress.getInstance().getContinent();
        // The continent is matched against six fixed names. Any other value leaves whatever
        // background the button already had.
        if (continent.equals("north_america")) {
            mNewTraining.setBackgroundResource(R.drawable.continue_north_america);
        } else if (continent.equals("australia")) {
            mNewTraining.setBackgroundResource(R.drawable.continue_australia);
        } else if (continent.equals("europe")) {
            mNewTraining.setBackgroundResource(R.drawable.continue_europe);
        } else if (continent.equals("south_america")) {
            mNewTraining.setBackgroundResource(R.drawable.continue_south_america);
        } else if (continent.equals("asia")) {
            mNewTraining.setBackgroundResource(R.drawable.continue_asia);
        }
        else if (continent.equals("africa")) {
            mNewTraining.setBackgroundResource(R.drawable.continue_africa);
        }

        // For example, difficulty 2 and question type 1 give "Difficulty: \n" + medium text +
        // "\n\nLevel: \n" + step 1 title, using the localized strings.
        String difficulty = activity.getString(R.string.Difficulty) + ": \n";
        difficulty += getDifficultyName(TrainingProgress.getInstance().getQuestionDifficulty());

        String levelName = "\n\n" + activity.getString(R.string.Level) + ": \n";
        levelName += getLevelName(TrainingProgress.getInstance().getQuestionType());

        mNewTraining.setText(difficulty + levelName);
    }

    /**
     * Only 1 and 2 map to their own titles; every other value, including 0 or negatives, falls
     * through to the step 3 title.
     */
    private String getLevelName(int level) {
        if (level == 1) {
            return getString(R.string.step_1_title_training);
        } else if (level == 2) {
            return getString(R.string.step_2_title_training);
        } else {
            return getString(R.string.step_3_title_training);
        }
    }

    /**
     * As with levels, any value other than 1 or 2 is shown as hard.
     */
    private String getDifficultyName(int questionDifficulty) {
        String difficulty;
        if (questionDifficulty == 1) {
            difficulty = getString(R.string.easy);
        } else if (questionDifficulty == 2) {
            difficulty = getString(R.string.medium);
        } else {
            difficulty = getString(R.string.hard);
        }
        return difficulty;
    }

    protected void makeEndAnimations() {
        super.makeEndAnimations();
        // mMain is null until onActivityCreated has run, so a call before then performs only the
        // superclass part.
        if (mMain != null) {
            mMain.startAnimation(new SlideHorizontalAnimation(0f, -100f));
        }
    }

    protected void makeStartAnimations() {
        super.makeStartAnimations();
        if (mMain != null) {
            mMain.startAnimation(new SlideHorizontalAnimation(-100f, 100f));
        }
    }
}
