/*
 * Shows the result of one training step: a header with the step, continent, difficulty and score,
 * a pass or fail image, and a list of the round's countries marked right or wrong. All figures
 * come from the LogicDataContainer that handleIntent reads from the DATA_CONTAINER extra, so
 * initializeControls depends on mData having been set. A passing score records points and advances
 * TrainingProgress, and offers the next step unless that step moves to a new country. A failing
 * score offers a replay. The menu button finishes the activity, the step buttons open
 * BeforeStepActivity, and tapping a list row opens that country's details.
 */
package com.lorviza.geoquiz.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorviza.geoquiz.LogicDataContainer;
import com.lorviza.geoquiz.Question;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.data.TrainingProgress;
import com.lorviza.geoquiz.utils.Tools;

import java.util.ArrayList;

public class TrainingSummaryActivity extends GameActivity {

    /**
     * Round results; set in handleIntent and read by initializeControls and the adapter.
     */
    LogicDataContainer mData;

    private View.OnClickListener mGoToMenu = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finishWithAnimations();
        }
    };

    /**
     * Opens the step intro screen in training mode after a pass; the repeat listener below builds
     * the same intent.
     */
    private View.OnClickListener mGoNextStep = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // go to before step screen
            Intent intent = new Intent(TrainingSummaryActivity.this, BeforeStepActivity.class);
            intent.setAction(TRAINING_MODE);
            startActivityWithOutAnimations(intent, true);
        }
    };

    private View.OnClickListener mRepeat = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // restart selected step with new questions
            Intent intent = new Intent(TrainingSummaryActivity.this, BeforeStepActivity.class);
            intent.setAction(TRAINING_MODE);
            startActivityWithOutAnimations(intent, true);
        }
    };

    @Override
    protected void setContentView() {
        setContentView(R.layout.main_training_summary);
    }

    @Override
    protected void initializeControls() {
        // The score text reads correct / total (required), for example 8 / 10 (7).
        String score = mData.correctQuestions + " / " + mData.trainingQuestionAmount + " ("
                + mData.correctLimitQuestions + ")";

        final TrainingProgress data = TrainingProgress.getInstance();
        // Looks up string resources by name: step_<question type>_title, and a string named
        // exactly like the continent key. getIdentifier returns 0 for a missing name, and
        // getString then throws.
        String stepName = getString(getResources().getIdentifier("step_"
                + TrainingProgress.getInstance().getQuestionType() + "_title",
                "string", getPackageName()));
        String continentName = getString(getResources().getIdentifier(data.getContinent(),
                "string", this.getPackageName()));
        String difficultyName = Tools.getDifficultyName(getResources(),
                data.getQuestionDifficulty());
        initHeader(stepName, continentName, score, difficultyName);

        Button button1 = (Button) findViewById(R.id.button1);
        Button button2 = (Button) findViewById(R.id.button2);

        button1.setText(R.string.menu);
        button1.setOnClickListener(mGoToMenu);

        // A pass is when the correct count reaches the required minimum: 7 correct with a limit of
        // 7 passes, 6 does not.
        if (mData.correctQuestions >= mData.correctLimitQuestions) {
            if (data.isNextStepWithNextCountry()) {
                button2.setVisibility(View.GONE);
            } else {
                // Read before data.nextStep() below, so a finished question type of 3 labels the
                // button with step 4.
                button2.setText(getString(R.string.step) + " " + (data.getQuestionType() + 1));
                button2.setOnClickListener(mGoNextStep);
            }

            // update user progress
            data.updatePoints(mData.correctQuestions);
            // Runs only after the next-country check and the button label above have read the step
            // just played, and after the points for this round are added.
            data.nextStep();
            ImageView image = (ImageView) findViewById(R.id.result_image);
            image.setImageResource(R.drawable.accept);
        } else {
            // On a fail the progress is left unchanged and the player can retry the step.
            button2.setText(R.string.play_again);
            button2.setOnClickListener(mRepeat);
            ImageView image = (ImageView) findViewById(R.id.result_image);
            image.setImageResource(R.drawable.decline);

        }
        ((TextView) findViewById(R.id.result)).setText(score);

        ListView list = (ListView) findViewById(R.id.summary_list);
        ArrayList<Question> items = mData.roundQuestions;

        SummaryAdapter adapter = new SummaryAdapter(this, items);

        list.setAdapter(adapter);
        // Tapping a row opens the details of that row's country.
        list.setOnItemClickListener(mOnListItemClick);
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        // Slides the result board 500 pixels down and keeps it there; the start animation below
        // does the reverse.
        TranslateAnimation trans = new TranslateAnimation(0, 0, 0, 500);
        trans.setFillAfter(true);
        trans.setDuration(500L);
        findViewById(R.id.board).startAnimation(trans);
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();
        TranslateAnimation trans = new TranslateAnimation(0, 0, 500, 0);
        trans.setFillAfter(true);
        trans.setDuration(500L);
        findViewById(R.id.board).startAnimation(trans);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // A missing extra leaves mData null.
        mData = (LogicDataContainer) intent
                .getSerializableExtra("DATA_CONTAINER");
    }

    private AdapterView.OnItemClickListener mOnListItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Taps are ignored while buttons are disabled.
            if (disabledButtons)
                return;
            // The row's holder carries the Question bound last in getView, so recycled rows still
            // report the right country.
            ViewHolder holder = (ViewHolder) v.getTag();
            Question question = holder.item;
            Intent intent = new Intent(TrainingSummaryActivity.this, CountryDetailsActivity.class);
            intent.putExtra(CountryDetailsActivity.KEY_COUNTRY_NAME, question.getQuestion().countryName);
            intent.putExtra(CountryDetailsActivity.KEY_COUNTRY_ID, question.getQuestion().id);
            startActivityWithOutAnimations(intent);
        }
    };

    /**
     * Binds each round question to a row showing its country name and a small accept or decline
     * icon.
     */
    private class SummaryAdapter extends ArrayAdapter<Question> {

        ArrayList<Question> mItems;

        public SummaryAdapter(Context context, ArrayList<Question> items) {
            // Resource id 0 is never inflated because getView builds its own row layout.
            super(context, 0, items);
            mItems = items;
        }

        @Override
        public Question getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            Question item = getItem(position);

            ViewHolder holder;

            // Inflates a row only when there is no recycled view; recycled rows reuse the holder
            // stored in their tag.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.row_training_summary, null);
                holder = new ViewHolder();
                holder.correct = (ImageView) v.findViewById(R.id.correct);
                holder.country = (TextView) v.findViewById(R.id.country);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Rebound on every call so the click listener reads the question at this position, not
            // the one the row showed before.
            holder.item = item;
            TextView country = holder.country;
            ImageView correct = holder.correct;

            // Any answer type other than correct gets the decline icon.
            if (item.getAnswerType() == Question.ANSWER_TYPE_CORRECT) {
                correct.setImageResource(R.drawable.accept_small);
            } else {
                correct.setImageResource(R.drawable.decline_small);
            }

            country.setText(item.getQuestion().countryName);

            return v;
        }
    }

    /**
     * Cached row views plus the bound Question, kept in each row's tag.
     */
    private static class ViewHolder {
        public Question item;
        public TextView country;
        public ImageView correct;
    }

}
