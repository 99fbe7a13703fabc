/*
 * Quiz answer button that compares its own country with the question country when tapped and
 * reports the outcome to an AnswersListener. setListener, setQuestion and setAnswer must all be
 * called before the first tap, since the click handler reads listener, question and answer
 * directly. A tap calls clicked and then the matching before-callback, optionally vibrates, tints
 * the button green or red and starts an animation. The final correctAnswer or wrongAnswer callback
 * comes only when that animation ends, after the background has been reset.
 */
package com.lorviza.geoquiz.view;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;

import com.lorviza.geoquiz.AnswersListener;
import com.lorviza.geoquiz.CountryToDraw;
import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;

/**
 * Represent special text button that hold reference at the country"s name. Bang :)
 */
public class TextAnswer extends Button {
	public CountryToDraw answer;
	private CountryToDraw question;
	private AnswersListener listener;
	Vibrator vibrator;
	private Context context;
	/**
	 * Vertical padding captured in the constructor and reapplied by setBackgroundResource, because
	 * a new background drawable can replace the view's padding.
	 */
	private int topPadding, bottomPadding;
	/**
	 * Gate checked by the click handler; setClickable writes only this flag, so taps still reach
	 * the handler and are dropped there.
	 */
	private boolean clickable = true;

	public TextAnswer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		setOnClickListener(new OnClickListener());
		bottomPadding = getPaddingBottom();
		topPadding = getPaddingTop();
	}

	public void setListener(AnswersListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets answer that represent the button
	 */
	public void setAnswer(CountryToDraw answer) {
		this.answer = answer;
		setText(answer.countryName);
	}

	/**
	 * Sets answer that is a question at the same time (context)
	 */
	public void setQuestion(CountryToDraw question) {
		this.question = question;
	}

	/**
	 * Highlight button green as a sign that it is a right button
	 */
	public void highlight(boolean green) {
		if (green) setBackgroundResource(R.drawable.button_green);
		else setBackgroundResource(R.drawable.button);
	}

	/**
	 * animation when object wrong will be tapped
	 */
	private Animation getWrongAnimation() {
		AnimationSet as = new AnimationSet(true);
		// Shrinks the button to nothing about its centre over 750 ms; fill-after is not set, so
		// the view returns to full size once it ends.
		ScaleAnimation sx = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sx.setDuration(750);
		as.addAnimation(sx);
		return as;
	}

	/**
	 * animation when object right will be tapped
	 */
	private Animation getCorrectAnimation() {
		AnimationSet as = new AnimationSet(true);
		// The target scale factors are read from string resources and parsed as floats, so a
		// non-numeric value throws NumberFormatException.
		float x = Float.valueOf(context.getResources().getText(R.string.answer_scale_x).toString());
		float y = Float.valueOf(context.getResources().getText(R.string.answer_scale_y).toString());
		ScaleAnimation sx = new ScaleAnimation(1, x, 1, y, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		sx.setDuration(500);
		as.addAnimation(sx);
		AlphaAnimation fade = new AlphaAnimation(1, 0);
		fade.setDuration(500);
		as.addAnimation(fade);
		return as;
	}

	/**
	 * Preserves padding on button.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
		// Horizontal padding is fixed at 5 pixels, while top and bottom reuse the values saved at
		// construction.
		setPadding(5, topPadding, 5, bottomPadding);
	}

	/**
	 * Sets capital text on button.
	 */
	public void setAnswerCapital() {
		setText(answer.capital);
	}

	@Override
	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * OnClick listener for the button.
	 */
	private class OnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (!clickable) return;
			listener.clicked();
			// Compares by country name rather than by object identity, so two distinct
			// CountryToDraw objects with equal names count as a correct answer.
			if (question.countryName.equals(answer.countryName)) {
				listener.beforeCorrectAnswer();
				if (Prefs.vibrate()) vibrator.vibrate(Prefs.VIBRATE_SHORT);
				setBackgroundResource(R.drawable.button_green);
				Animation a = getCorrectAnimation();
				a.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The neutral background is restored before correctAnswer fires.
						setBackgroundResource(R.drawable.button);
						listener.correctAnswer();
					}
				});
				startAnimation(a);
			} else {
				listener.beforeWrongAnswer();
				if (Prefs.vibrate()) vibrator.vibrate(Prefs.VIBRATE_LONG);
				setBackgroundResource(R.drawable.button_red);
				Animation a = getWrongAnimation();
				a.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {}

					@Override
					public void onAnimationRepeat(Animation animation) {}

					@Override
					public void onAnimationEnd(Animation animation) {
						setBackgroundResource(R.drawable.button);
						listener.wrongAnswer();
					}
				});
				startAnimation(a);
			}

		}
	}
}
