/*
 * Ends a game by reading the totals in dataContainer, storing a high score and showing points,
 * per-round points, correct and wrong counts, seconds per question, accuracy and a star rating.
 * setContentView inflates the layout and calls getInfo, which alone fills effective and
 * timeForQuestion. initializeControls shows those values, and onCreate hands effective and the
 * points to HighScoreHandler, so both depend on getInfo having run first. When Facebook is
 * enabled, onCreate also starts a HighscoreAsyncTask, and the share button posts the score. The
 * replay, top-ten and share buttons do nothing while disabledButtons is set.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.HighScoreHandler;
import com.lorviza.geoquiz.network.HighscoreAsyncTask;
import com.lorviza.geoquiz.utils.Log;

import java.math.BigDecimal;

public class FinalSummaryActivity extends GameActivity implements GameActivity.FragmentListener{
	private static final String TAG = "SummaryActivity";
	private TextView mCorrectAnswers;
	private TextView mPointsInGame;
	private TextView mRoundOne;
	private TextView mRoundTwo;
	private TextView mRoundThree;
	private TextView mTimeForQuestion;
	private TextView mWrongAnswers;
	private TextView mEfficency;
	/**
	 * effective is the percentage of correct answers rounded to two decimals, and timeForQuestion
	 * is in seconds. Both are written only by getInfo.
	 */
	private float timeForQuestion, effective;
	private ImageButton mShareButton;

	private HighScoreHandler highScoreHandler;
	/**
	 * Stays -1 until saveHighScore stores the id returned by addHighScore_new, which is then only
	 * logged.
	 */
	private long highscoreId = -1;
	private boolean isHighScore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		highScoreHandler = HighScoreHandler.getInstance(this);
		// saveHighScore stores the current effective value. Only getInfo sets it, and getInfo runs
		// only from setContentView(), so that must happen before this line or 0 is stored. A
		// recreated screen has saved its game's score already.
		if (savedInstanceState == null) {
			saveHighScore();
		}
		if (isFacebookEnabled()) {
			// Unlike the save above, this request runs on every creation, recreations included.
			new HighscoreAsyncTask(this, null).execute(HighscoreFragment.TYPE_FRIENDS, HighscoreFragment.SUBTYPE_ALL_TIME, "0");
		}
		
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.main_final_summary);
		getInfo();
	}
	
	private void getInfo() {
		// Without this guard an empty game would divide by zero. Accuracy then shows 0 and the
		// time shows 99, and getTimeForQuestion is not called.
		if (dataContainer.allQuestionAmount == 0 || dataContainer.allPosQuestionAmount == 0) {
			effective = 0;
			timeForQuestion = 99;
			return;
		}
		 // For example, 7 correct of 9 gives 0.7777778 × 100 = 77.77778.
		 effective = ((float)dataContainer.allPosQuestionAmount / dataContainer.allQuestionAmount) * 100;
		 // Building the BigDecimal from the float's printed digits rounds those digits half-up to
		 // two places, so 77.77778 becomes 77.78 and is not affected by the float's binary value.
		 effective = new BigDecimal(String.valueOf(effective)).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
		 timeForQuestion = dataContainer.getTimeForQuestion();
	}

	
	@Override
	protected void initializeControls() {
		mCorrectAnswers = (TextView) findViewById(R.id.correct_answers);
		mPointsInGame =  (TextView) findViewById(R.id.points_in_game);
		mRoundOne = (TextView) findViewById(R.id.round_one);
		mRoundTwo = (TextView) findViewById(R.id.round_two);
		mRoundThree = (TextView) findViewById(R.id.round_three);
		mTimeForQuestion = (TextView) findViewById(R.id.time_for_question);
		mWrongAnswers = (TextView) findViewById(R.id.wrong_answers);
		mEfficency = (TextView) findViewById(R.id.effective_in_game);
		
		mPointsInGame.setText(dataContainer.points + " p");
		mCorrectAnswers.setText(String.valueOf(dataContainer.allPosQuestionAmount));
		// roundPoints must hold at least three entries, or these get calls throw.
		mRoundOne.setText(String.valueOf(dataContainer.roundPoints.get(0)) + " p");
		mRoundTwo.setText(String.valueOf(dataContainer.roundPoints.get(1)) + " p");
		mRoundThree.setText(String.valueOf(dataContainer.roundPoints.get(2)) + " p");
		
		mTimeForQuestion.setText(String.valueOf(timeForQuestion) + " s");
		
		// Wrong answers are derived rather than stored. For example, 10 questions with 7 correct
		// shows 3.
		mWrongAnswers.setText(String.valueOf(dataContainer.allQuestionAmount - dataContainer.allPosQuestionAmount));
		mEfficency.setText(effective + "%");
		
		// setStars reads this score as a fraction from 0 to 1, not as a percent like effective.
		setStars(dataContainer.getPercentScore());
		
		Button replayButton = (Button) findViewById(R.id.button_replay);
		Button topTenButton = (Button) findViewById(R.id.button_top_ten);
		
		replayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!disabledButtons) {
					Intent i = new Intent(FinalSummaryActivity.this, BeforeStepActivity.class);
					i.putExtra("STEP", 1);		
					startActivityWithOutAnimations(i);
				}
			}
		});
		topTenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!disabledButtons) {
					showHighscoreActivity();
				}
			}
		});	
		mShareButton = (ImageButton) findViewById(R.id.share);
		mShareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!disabledButtons) {
					// share_score_body receives the total and then rounds one to three as strings,
					// so its placeholders must follow that order.
					sendFeed(getResources().getString(R.string.facebook_post_name), getResources().getString(R.string.facebook_post_caption), String.format(getString(R.string.share_score_body), 
							dataContainer.points.toString(),
							dataContainer.roundPoints.get(0).toString(),
							dataContainer.roundPoints.get(1).toString(),
							dataContainer.roundPoints.get(2).toString()), getResources().getString(R.string.facebook_post_link),
							FinalSummaryActivity.this);	
				}				
			}
		});
	}
	
	
	/**
	 * Each tenth of the score adds half a star, with band edges at the odd hundredths. For
	 * example, 0.62 falls in [0.55, 0.65) and gives three full stars and two empty ones. Below
	 * 0.05 all five are empty, and 0.95 and above gives all five full. A NaN score fails every
	 * comparison and so also reaches the final branch, which is all full.
	 */
	private void setStars(float percentScore) {
		ImageView star1 = (ImageView) findViewById(R.id.star_1);
		ImageView star2 = (ImageView) findViewById(R.id.star_2);
		ImageView star3 = (ImageView) findViewById(R.id.star_3);
		ImageView star4 = (ImageView) findViewById(R.id.star_4);
		ImageView star5 = (ImageView) findViewById(R.id.star_5);
		if (percentScore < 0.05) {
			star1.setImageResource(R.drawable.edge_star);
			star2.setImageResource(R.drawable.edge_star);
			star3.setImageResource(R.drawable.edge_star);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.05 && percentScore < 0.15) {
			star1.setImageResource(R.drawable.halfstar);
			star2.setImageResource(R.drawable.edge_star);
			star3.setImageResource(R.drawable.edge_star);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.15 && percentScore < 0.25) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.edge_star);
			star3.setImageResource(R.drawable.edge_star);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.25 && percentScore < 0.35) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.halfstar);
			star3.setImageResource(R.drawable.edge_star);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.35 && percentScore < 0.45) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.edge_star);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.45 && percentScore < 0.55) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.halfstar);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.55 && percentScore < 0.65) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.edge_star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.65 && percentScore < 0.75) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.halfstar);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.75 && percentScore < 0.85) {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
			star5.setImageResource(R.drawable.edge_star);
		} else if (percentScore >= 0.85 && percentScore < 0.95){
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
			star5.setImageResource(R.drawable.halfstar);
		} else {
			star1.setImageResource(R.drawable.star);
			star2.setImageResource(R.drawable.star);
			star3.setImageResource(R.drawable.star);
			star4.setImageResource(R.drawable.star);
			star5.setImageResource(R.drawable.star);
		}
	}
	
	private void saveHighScore() {
		
		// The stored record pairs the game's points with the rounded accuracy from getInfo.
		highscoreId = highScoreHandler.addHighScore_new(dataContainer.points, effective);
		Log.i(TAG, "saving highscore. id= " + highscoreId);
	}

	@Override
	public void facebookAuthorized() {
		// Repeating the share click after authorization runs the same post that the user first
		// asked for.
		mShareButton.performClick();
	}

	@Override
	public void facebookError(FacebookException exception) {
		// The exception's localized message is shown to the user as is, for a long toast.
		Toast.makeText(this, exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
	}

	@Override
	public void facebookCancel() {
	}
	
}
