/*
 * Shows the six continent buttons of training mode for one difficulty, unlocks them up to the
 * continent stored in TrainingProgress, and shows that continent's step button, which opens
 * BeforeStepActivity. The difficulty is kept in the fragment arguments so that onCreate can
 * restore it after recreation. onActivityCreated collects the buttons in a fixed order. updateUI
 * runs there and again in every onResume, and maps the saved continent to an index in that list.
 * The scroll view slides in and out through the start and end animation hooks.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;

import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.view.TrainingContinentButton;

import java.util.ArrayList;

/**
 * Main menu for training mode
 * 
 */
public class TrainingMainFragment extends GameFragment {

    /**
     * Scrolled horizontally by updateUI to bring the current continent into view.
     */
    HorizontalScrollView mScrollView;
    /**
     * List of all continent buttons
     */
    private ArrayList<TrainingContinentButton> mButtons = new ArrayList<TrainingContinentButton>();

    /**
     * Fragment difficulty
     */
    private int questionDiff;
    
    /**
     * Step button of the continent shown last time; updateUI hides it before picking a new one, so
     * the previous continent's step button disappears when the continent changes.
     */
    private Button mStepButton;
    
    /**
     * Used when the system recreates the fragment; the difficulty comes back from its arguments.
     */
    public TrainingMainFragment() {
    }

    /**
     * Maps "easy" to 1, "medium" to 2 and any other text to 3, then stores the number in the
     * arguments so it can be read back after the fragment is recreated through the no-argument
     * constructor.
     */
    public TrainingMainFragment(String trainingDifficulty) {
        //map difficulty to int
        if(trainingDifficulty.equals("easy")) {
            questionDiff = 1;
        } else if(trainingDifficulty.equals("medium")) {
            questionDiff = 2;
        } else {
            questionDiff = 3;
        }
        Bundle args = new Bundle();
        args.putInt("questionDiff", questionDiff);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the difficulty back from the arguments on every creation, so the fragment must
        // have been given arguments; getArguments() returns null otherwise.
        questionDiff = getArguments().getInt("questionDiff");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_training_main, null, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The buttons added below must stay in this order because updateUI enables them by index:
        // 0 north america, 1 australia, 2 europe, 3 south america, 4 asia, 5 africa.
        mScrollView = (HorizontalScrollView) getView().findViewById(R.id.scrollview);
        // add continent buttons
        mButtons.add((TrainingContinentButton) getView().findViewById(R.id.north_america));
        mButtons.add((TrainingContinentButton) getView().findViewById(R.id.australia));
        mButtons.add((TrainingContinentButton) getView().findViewById(R.id.europe));
        mButtons.add((TrainingContinentButton) getView().findViewById(R.id.south_america));
        mButtons.add((TrainingContinentButton) getView().findViewById(R.id.asia));
        mButtons.add((TrainingContinentButton) getView().findViewById(R.id.africa));
        // Called only after the list is filled, since updateUI indexes into mButtons.
        updateUI();
    };
    
    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();
        // Slides the continent strip up from 500 pixels below its place over half a second;
        // setFillAfter keeps it at the end position.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 500, 0);
        trans.setFillAfter(true);
        trans.setDuration(500L);
        activity.findViewById(R.id.scrollview).startAnimation(trans);
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        // Mirror of the start animation: moves the strip 500 pixels down and leaves it there.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, 500);
        trans.setFillAfter(true);
        trans.setDuration(500L);
        activity.findViewById(R.id.scrollview).startAnimation(trans);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the fragment, so the buttons and step label match whatever
        // TrainingProgress holds now.
        updateUI();
    }
    
    public void updateUI() {
        if (mStepButton != null) {
            mStepButton.setVisibility(View.GONE);
        }

        final TrainingProgress data = TrainingProgress.getInstance();
        int pos;

        // Only the difficulty being trained gets its continents updated and a new step button; for
        // other difficulties the buttons keep their previous enabled states.
        if (data.getQuestionDifficulty() == questionDiff) {
            // check list position
            String continent = data.getContinent();
            // Any continent key not listed here falls through to africa at index 5.
            if (continent.equals("north_america")) {
                pos = 0;
                mStepButton = (Button) getView().findViewById(R.id.north_america_step);
            } else if (continent.equals("australia")) {
                pos = 1;
                mStepButton = (Button) getView().findViewById(R.id.australia_step);
            } else if (continent.equals("europe")) {
                pos = 2;
                mStepButton = (Button) getView().findViewById(R.id.europe_step);
            } else if (continent.equals("south_america")) {
                pos = 3;
                mStepButton = (Button) getView().findViewById(R.id.south_america_step);
            } else if (continent.equals("asia")) {
                pos = 4;
                mStepButton = (Button) getView().findViewById(R.id.asia_step);
            } else {
                pos = 5;
                mStepButton = (Button) getView().findViewById(R.id.africa_step);
            }

            // enable unlocked continents, disable the rest
            for (int i = 0; i < pos + 1; i++) {
                // Example: europe gives pos 2, so buttons 0 to 2 are enabled and buttons 3 to 5
                // are disabled.
                mButtons.get(i).setEnabled(true);
            }
            for (int i = pos + 1; i < mButtons.size(); i++) {
                mButtons.get(i).setEnabled(false);
            }
            
            // Copied into a final local so the Runnable can read it; the scroll is posted so that
            // it runs after the view has been laid out.
            final int listPos = pos;
            // scroll to correct position
            mScrollView.post(new Runnable() { 
                public void run() {
                    // The fragment can be detached before the posted Runnable runs, and
                    // getResources would then fail.
                    if(!isAdded()) {
                        return;
                    }
                    // Each continent slot is taken as 130 dp wide: europe at index 2 on a screen
                    // density of 2 scrolls to 2 * 130 * 2 = 520 pixels.
                    mScrollView.smoothScrollTo( 
                            (int) (listPos * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130, getResources().getDisplayMetrics())), 0); 
                } 
            });

        }
        if (mStepButton != null) {
            mStepButton.setVisibility(View.VISIBLE);
            // The label is the step string followed by the current question type number from
            // TrainingProgress.
            mStepButton.setText(getString(R.string.step) + " " + data.getQuestionType());
            mStepButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clicks are ignored while the activity has its buttons disabled.
                    if (!activity.disabledButtons) {
                        // go to before step screen
                        Intent intent = new Intent(activity, BeforeStepActivity.class);
                        intent.setAction(GameActivity.TRAINING_MODE);
                        activity.startActivityWithOutAnimations(intent);
                    }
                }
            });
        }
    }
    
}
