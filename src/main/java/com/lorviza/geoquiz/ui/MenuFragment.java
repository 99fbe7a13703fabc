/*
 * Runs the main menu screen: onActivityCreated finds six image buttons through the host activity
 * and gives each a touch listener and a click listener. Every click handler first checks
 * activity.disabledButtons, so no button does anything while that flag is set. Start game opens
 * BeforeStepActivity in challenge mode, training and learning slide the menu to its neighbour
 * fragments through MenuActivity, and score and achievements open their screens. Share hands four
 * string resources and this fragment to activity.sendFeed, and the Facebook callbacks below come
 * back here through GameActivity.FragmentListener.
 */
package com.lorviza.geoquiz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.view.ResizeAnimationListener;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideHorizontalAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

public class MenuFragment extends GameFragment implements GameActivity.FragmentListener {

    ImageButton mStartGame;
    ImageButton mTraining;
    ImageButton mLearning;
    ImageButton mScore;
    ImageButton mAchievments;
    ImageButton mShare;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root and attachToRoot false returns the bare layout; the fragment
        // manager attaches it to the container.
        return inflater.inflate(R.layout.fragment_menu, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The lookups search the whole activity hierarchy, not just this fragment's view, so these
        // ids must not be reused by another view the activity shows at the same time.
        mStartGame = (ImageButton) activity.findViewById(R.id.start_game);
        mStartGame.setOnTouchListener(new ResizeAnimationListener());
        mStartGame.setEnabled(true);
        mStartGame.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    Intent intent = new Intent(activity, BeforeStepActivity.class);
                    // The challenge action with STEP 1 opens the challenge at its first step.
                    intent.setAction(GameActivity.CHALLENGE_MODE);
                    intent.putExtra("STEP", 1);
                    activity.startActivityWithOutAnimations(intent);
                }
            }
        });

        mTraining = (ImageButton) activity.findViewById(R.id.training);
        mTraining.setOnTouchListener(new ResizeAnimationListener());

        mTraining.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    ((MenuActivity) activity).goFragmentRight();
                }
            }
        });

        mLearning = (ImageButton) activity.findViewById(R.id.learning);
        mLearning.setOnTouchListener(new ResizeAnimationListener());
        mLearning.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    ((MenuActivity) activity).goFragmentLeft();
                }
            }
        });

        mScore = (ImageButton) activity.findViewById(R.id.score);
        mScore.setOnTouchListener(new ResizeAnimationListener());
        mScore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    activity.showHighscoreActivity();
                }
            }
        });

        mAchievments = (ImageButton) activity.findViewById(R.id.achievements);
        mAchievments.setOnTouchListener(new ResizeAnimationListener());
        mAchievments.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    Intent intent = new Intent(activity, AchievementsActivity.class);
                    activity.startActivityWithOutAnimations(intent);
                }
            }
        });

        mShare = (ImageButton) activity.findViewById(R.id.share);
        mShare.setOnTouchListener(new ResizeAnimationListener());
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!activity.disabledButtons) {
                    // Passing MenuFragment.this makes this fragment the listener that receives
                    // facebookAuthorized, facebookError or facebookCancel for this post.
                    activity.sendFeed(getResources().getString(R.string.facebook_post_name), getResources().getString(R.string.facebook_post_caption),
                            getResources().getString(R.string.facebook_post_description), getResources().getString(R.string.facebook_post_link),
                            MenuFragment.this);
                }
            }
        });

        // Entry animations are requested only when the base class sets needAnimations.
        if (needAnimations) {
            makeStartAnimations();
        }
    }

    /**
     * The superclass part always runs first; when needAnimations is true the method stops there
     * and the per-view animations below are skipped.
     */
    protected void makeEndAnimations() {
        super.makeEndAnimations();
        if (needAnimations) {
            return;
        }
        mStartGame.startAnimation(hideAnimation);
        mTraining.startAnimation(new SlideHorizontalAnimation(0f, 100f));
        mLearning.startAnimation(new SlideHorizontalAnimation(0f, -100f));

        ImageView title = (ImageView) activity.findViewById(R.id.title);
        // The title moves from its place to 200 pixels above it. setFillAfter keeps it there after
        // the 500 ms end, instead of snapping back while the screen leaves.
        TranslateAnimation a = new TranslateAnimation(0f, 0f, 0, -200f);
        a.setFillAfter(true);
        a.setDuration(500);
        title.startAnimation(a);

        mScore.startAnimation(new SlideDownAnimation(0f, 100f));
        mAchievments.startAnimation(new SlideDownAnimation(0f, 100f));
        mShare.startAnimation(new SlideDownAnimation(0f, 100f));
    }

    /**
     * Mirrors makeEndAnimations: the superclass runs first, and the per-view entry animations run
     * only when needAnimations is false.
     */
    protected void makeStartAnimations() {
        super.makeStartAnimations();
        if (needAnimations) {
            return;
        }
        mStartGame.startAnimation(showAnimation);
        mTraining.startAnimation(new SlideHorizontalAnimation(100f, -100f));
        mLearning.startAnimation(new SlideHorizontalAnimation(-100f, 100f));

        ImageView layout = (ImageView) activity.findViewById(R.id.title);
        // The title fades in from the fade_in animation resource, rather than sliding back from
        // where makeEndAnimations left it.
        Animation fadeIn = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
        layout.startAnimation(fadeIn);

        mScore.startAnimation(new SlideUpAnimation(100f, 100f));
        mAchievments.startAnimation(new SlideUpAnimation(100f, 100f));
        mShare.startAnimation(new SlideUpAnimation(100f, 100f));

    }

    /**
     * performClick runs the share click listener again, so the same post is sent once
     * authorization has succeeded. The disabledButtons check still applies.
     */
    public void facebookAuthorized() {
        mShare.performClick();
    }

    public void facebookError(FacebookException error) {
        // A failed post is reported only as a long toast with the exception's localized message.
        Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    public void facebookCancel() {

    }
}
