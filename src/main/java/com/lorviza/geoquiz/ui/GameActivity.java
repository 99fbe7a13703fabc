/*
 * Base activity for the quiz screens. onCreate reads the LogicDataContainer passed under the
 * "DATA_CONTAINER" extra, lets the subclass build its layout through setContentView() and
 * initializeControls(), prepares the shared scale animations, and connects Facebook sharing and
 * login to one CallbackManager that onActivityResult feeds. Navigation goes through the
 * ...WithOutAnimations and finishWithAnimations helpers. Each of these raises disabledButtons,
 * slides the header out and posts the real transition 350 ms later on the shared Handler. Login
 * outcomes are forwarded to whichever FragmentListener authorizeFb stored last.
 */
package com.lorviza.geoquiz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.analytics.HitBuilders;
import com.lorviza.geoquiz.GeoQuizApplication;
import com.lorviza.geoquiz.LogicDataContainer;
import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.db.AchievementHandler;
import com.lorviza.geoquiz.utils.Log;
import com.lorviza.geoquiz.utils.Tools;
import com.lorviza.geoquiz.view.SlideDownAnimation;
import com.lorviza.geoquiz.view.SlideUpAnimation;

import java.util.Random;

/**
 * Subclasses supply setContentView() and initializeControls(). Both run inside onCreate after
 * dataContainer is read. handler exists only from initializeControls() on, not yet during
 * setContentView().
 */
public abstract class GameActivity extends FragmentActivity implements AchievementHandler.AchievementsListener {

    /**
     * Mode strings that step subclasses compare their mode against, for example to decide what
     * each header corner shows.
     */
    public static final String CHALLENGE_MODE = "CHALLENGE";
    public static final String TRAINING_MODE = "TRAINING";
    /**
     * Null when the starting intent carries no "DATA_CONTAINER" extra, so readers must check it,
     * as GameStep1Activity does for the points text.
     */
    protected LogicDataContainer dataContainer;

    protected TextView headerTopLeft;
    protected TextView headerBottomLeft;
    protected TextView headerTopRight;
    protected TextView headerBottomRight;
    protected TextView headerTimer;
    protected ImageView headerTitleStep;
    protected ImageView headerTitleStepBackground;

    protected View topHeader;

    protected ScaleAnimation hideAnimation;
    protected ScaleAnimation showAnimation;

    protected Handler handler;
    /**
     * Click guard read by the logo listener. It is true while a header animation runs or a delayed
     * activity switch is pending.
     */
    protected boolean disabledButtons = false;

    public GeoQuizApplication app;

    /**
     * Holds the listener from the latest authorizeFb call and may be null, in which case login
     * outcomes are dropped.
     */
    private FragmentListener fragmentListener;
    /**
     * Assigned only in setFbAccess(). The login success callback writes the token through it,
     * which works because authorizeFb checks isFacebookEnabled() before starting login.
     */
    private SharedPreferences mPrefs;

    private boolean appReviewShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before app and dataContainer are assigned, so overrides must not depend on them.
        handleIntent(getIntent());
        app = ((GeoQuizApplication) getApplication());

        // Registers this screen so achievementMade() can show its toast here.
        AchievementHandler.getInstance(this).setAchievementsListener(this);

        if (getIntent() != null) {
            dataContainer = (LogicDataContainer) getIntent().getSerializableExtra("DATA_CONTAINER");
        }

        setContentView();
        handler = new Handler();

        // Shrinks to nothing around the view's centre. setFillAfter keeps the end state, so the
        // view stays hidden once the animation ends.
        hideAnimation = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        hideAnimation.setFillAfter(true);
        hideAnimation.setDuration(getResources().getInteger(R.integer.view_animations_length));

        showAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, ScaleAnimation.RELATIVE_TO_SELF, .5f, ScaleAnimation.RELATIVE_TO_SELF, .5f);
        showAnimation.setFillAfter(true);
        showAnimation.setDuration(getResources().getInteger(R.integer.view_animations_length));

        // Called after the animations and handler exist, so subclasses may use
        // getDefaultShowAnimation() and handler here.
        initializeControls();

        appReviewShown = showIsAppReviewedDialog();
        // The logo is optional in a layout. When present it returns to MenuActivity and finishes
        // this screen, and it ignores taps while a transition runs.
        ImageView logoView = (ImageView) findViewById(R.id.logo);
        if (logoView != null) {
            logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!disabledButtons) {
                        Intent startIntent = new Intent(GameActivity.this, MenuActivity.class);
                        startActivityWithOutAnimations(startIntent, true);
                    }
                }
            });
        }

        // Both the share dialog and the login manager report through this manager. Their callbacks
        // fire only because onActivityResult passes results on to it.
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.i(Log.TAG_NETWORK, " " + result.getPostId());

                // A share counts only when a post id comes back. A null id gives no toast and no
                // inviteSent() credit.
                if (result.getPostId() != null) {
                    Toast.makeText(GameActivity.this, getString(R.string.facebook_post_success), Toast.LENGTH_LONG).show();
                    AchievementHandler.getInstance(GameActivity.this).inviteSent();
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(GameActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
        });

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = AccessToken.getCurrentAccessToken();

                // Persists the token and its expiry as epoch milliseconds. logoutFb later
                // overwrites these with null and 0.
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("access_token", accessToken.getToken());
                editor.putLong("access_expires", accessToken.getExpires().getTime());
                editor.apply();

                facebookAuthorized();
            }

            @Override
            public void onCancel() {
                facebookCancel();
            }

            @Override
            public void onError(FacebookException error) {
                facebookError(error);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    protected void handleIntent(Intent intent) {

    }

    protected abstract void setContentView();

    protected abstract void initializeControls();

    /**
     * Binds the corner labels and the timer inside top_header and fills them. If the layout lacks
     * top_header, nothing happens and the header fields stay null.
     */
    protected void initHeader(String topLeftText, String bottomLeftText, String topRightText, String bottomRightText) {
        topHeader = findViewById(R.id.top_header);
        if (topHeader != null) {
            headerTopLeft = (TextView) topHeader.findViewById(R.id.top_left);
            headerBottomLeft = (TextView) topHeader.findViewById(R.id.bottom_left);
            headerTopRight = (TextView) topHeader.findViewById(R.id.top_right);
            headerBottomRight = (TextView) topHeader.findViewById(R.id.bottom_right);
            headerTimer = (TextView) topHeader.findViewById(R.id.timer);

            // The timer is shown only on GameStepAbstractActivity screens. All other screens hide
            // it.
            if (this instanceof GameStepAbstractActivity) {
                headerTimer.setVisibility(View.VISIBLE);
            } else if (this instanceof BeforeStepActivity) {
                headerTimer.setVisibility(View.GONE);
                Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotation);
                headerTitleStepBackground.startAnimation(rotateAnimation);
            } else {
                headerTimer.setVisibility(View.GONE);
            }

            setText(headerBottomLeft, bottomLeftText);
            setText(headerBottomRight, bottomRightText);
            setText(headerTopLeft, topLeftText);
            setText(headerTopRight, topRightText);
        }
    }

    private void setText(TextView view, String content) {
        view.setText(content);
    }

    /**
     * Blocks clicks for view_animations_length milliseconds while the header slides out. The
     * transition helpers below wait a fixed 350 ms of their own, independent of that resource.
     */
    protected void makeEndAnimations() {
        disabledButtons = true;
        if (topHeader != null) {
            topHeader.startAnimation(new SlideUpAnimation(0f, 100f));
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                disabledButtons = false;
            }
        }, getResources().getInteger(R.integer.view_animations_length));
    }

    /**
     * Mirror of makeEndAnimations. The header slides in from above, and clicks are blocked for the
     * same animation length.
     */
    protected void makeStartAnimations() {
        disabledButtons = true;
        if (topHeader != null) {
            topHeader.startAnimation(new SlideDownAnimation(-100f, 100f));
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                disabledButtons = false;
            }
        }, getResources().getInteger(R.integer.view_animations_length));
    }

    /**
     * Offers the rate-the-app dialog only on FinalSummaryActivity and only while the app is not
     * yet marked as reviewed. Returns whether the dialog was shown.
     */
    private boolean showIsAppReviewedDialog() {
        if (Prefs.getReviewedApp() || !(this instanceof FinalSummaryActivity)) {
            return false;
        }

        // nextInt(100) yields 0 to 99. Values 0 to 50 show the dialog, which is 51 of 100 values,
        // so there is about a 51 percent chance.
        int drawnNumber = new Random().nextInt(100);
        if (drawnNumber > 50) {
            return false;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle(R.string.title_is_app_reviewed);
        builder.setMessage(R.string.msg_is_app_reviewed);
        builder.setPositiveButton(R.string.txt_review, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                String appPackageName = GameActivity.this.getPackageName(); // getPackageName() from Context or Activity object
                // The market URI opens the store page for this package. NO_HISTORY keeps that page
                // off the back stack once the user leaves it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                startActivity(intent);

                // The flag is set as soon as the store opens, so later calls stop at the first
                // check whether or not a rating was left.
                Prefs.setReviewedApp(true);
                AchievementHandler.getInstance(GameActivity.this).appReviewed();
                dialog.dismiss();
            }
        });
        // Later only dismisses. The flag stays false, so a later summary screen may ask again.
        builder.setNeutralButton(R.string.txt_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

    public void startActivityWithOutAnimations(Intent intent) {
        startActivityWithOutAnimations(intent, false);
    }

    /**
     * With shouldFinish true this activity finishes right after the new one starts. The logo uses
     * this to leave for the menu.
     */
    public void startActivityWithOutAnimations(Intent intent, boolean shouldFinish) {
        disabledButtons = true;
        makeEndAnimations();
        handler.postDelayed(new NewActivityRunnable(intent, shouldFinish), 350l);
    }

    /**
     * Takes the same delayed path, but starts for a result and never finishes this screen. A
     * requestCode of -1 equals NO_REQUEST_ID and falls back to plain startActivity.
     */
    public void startActivityForResultWithOutAnimations(Intent intent, int requestCode) {
        disabledButtons = true;
        makeEndAnimations();
        handler.postDelayed(new NewActivityRunnable(intent, false, requestCode), 350l);
    }

    /**
     * Finishes only after the 350 ms delay, so the header exit animation can play first.
     */
    public void finishWithAnimations() {
        disabledButtons = true;
        makeEndAnimations();
        handler.postDelayed(new Runnable() {
            /**
             * @see Runnable#run()
             */
            @Override
            public void run() {
                GameActivity.this.finish();
                disabledButtons = false;
            }
        }, 350l);
    }

    public void showHighscoreActivity() {
        // Without a user name, the settings screen opens first, with the action GO_TO_HIGHSCORES.
        if (TextUtils.isEmpty(Prefs.getUserName())) {
            Intent intent = new Intent(this, HighscoreSettingsActivity.class);
            intent.setAction(HighscoreSettingsActivity.GO_TO_HIGHSCORES);
            startActivityWithOutAnimations(intent);
        } else {
            startActivityWithOutAnimations(new Intent(this, HighScoresActivity.class));
        }

    }

    /**
     * Created in onCreate and kept for the activity's lifetime. sendFeed uses shareDialog, and
     * onActivityResult uses callbackManager.
     */
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    /**
     * Builds a link share from link, with caption as the quote. Without a valid token it starts
     * login instead, and the share is not retried afterwards.
     */
    public void sendFeed(String name, String description, String caption, String link, final FragmentListener listener) {
        if (isFacebookEnabled()) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(link))
                    .setQuote(caption)
                    .build();
            // If the dialog cannot show link content, nothing happens and no callback reaches the
            // listener.
            if(ShareDialog.canShow(ShareLinkContent.class)) {
                shareDialog.show(linkContent);
            }
        } else {
            authorizeFb(listener);
        }
    }

    /**
     * The listener is stored even when a token already exists. In that case no login starts and
     * the listener receives nothing.
     */
    protected void authorizeFb(FragmentListener listener) {
        fragmentListener = listener;
        if (!isFacebookEnabled()) {
            LoginManager.getInstance().logInWithReadPermissions(this, null);
        }
    }

    /**
     * Ends the SDK session and clears the stored token. It writes through Prefs.preferences
     * directly, so it does not depend on mPrefs being set.
     */
    public void logoutFb() {
        LoginManager.getInstance().logOut();
        SharedPreferences.Editor editor = Prefs.preferences.edit();
        editor.putString("access_token", null);
        editor.putLong("access_expires", 0);
        editor.apply();
    }

    public void setFbAccess() {
        mPrefs = Prefs.getPreferences();
    }

    /**
     * Enabled means the SDK holds a current token that has not expired. The saved "access_token"
     * preference is not consulted. Also refreshes mPrefs as a side effect.
     */
    public boolean isFacebookEnabled() {
        setFbAccess();
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    private void facebookCancel() {
        if (fragmentListener != null) {
            fragmentListener.facebookCancel();
        }
    }

    private void facebookError(FacebookException e) {
        if (fragmentListener != null) {
            fragmentListener.facebookError(e);
        }
    }

    private void facebookAuthorized() {
        if (fragmentListener != null) {
            fragmentListener.facebookAuthorized();
        }
    }

    /**
     * Each return to the screen reports a screen view named after the concrete class, re-enables
     * clicks and replays the header slide-in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.getDefaultTracker().setScreenName(getClass().getSimpleName());
        app.getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
        disabledButtons = false;
        makeStartAnimations();
        appReviewShown = true;
    }

    public ScaleAnimation getDefaultShowAnimation() {
        return showAnimation;
    }

    public ScaleAnimation getDefaultHideAnimation() {
        return hideAnimation;
    }


    /**
     * Deferred launch posted by the transition helpers. Clicks are re-enabled after the start,
     * even when this activity finishes.
     */
    private class NewActivityRunnable implements Runnable {

        private Intent intent;
        private boolean withFinnish;
        /**
         * NO_REQUEST_ID, which is -1, selects startActivity. Any other value selects
         * startActivityForResult.
         */
        private int requestId = NO_REQUEST_ID;

        private static final int NO_REQUEST_ID = -1;

        public NewActivityRunnable(Intent intent, boolean withFinnish) {
            super();
            this.intent = intent;
            this.withFinnish = withFinnish;
        }

        public NewActivityRunnable(Intent intent, boolean withFinnish, int requestId) {
            this(intent, withFinnish);
            this.requestId = requestId;
        }

        /**
         * @see Runnable#run()
         */
        @Override
        public void run() {
            if (requestId == NO_REQUEST_ID) {
                startActivity(intent);
            } else {
                startActivityForResult(intent, requestId);
            }

            if (withFinnish) {
                GameActivity.this.finish();
            }

            disabledButtons = false;
        }
    }

    /**
     * Shows a long, top-aligned custom toast whose text is the title that Tools.getAchievmentTitle
     * resolves from the code.
     */
    @Override
    public void achievementMade(String achievementCode) {
        LayoutInflater inflater = getLayoutInflater();

        View layout = inflater.inflate(R.layout.achievment_toast, null);

        TextView text = (TextView) layout.findViewById(R.id.text);
        String achievemntName = Tools.getAchievmentTitle(this, achievementCode);

        text.setText(achievemntName);

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Super runs first so fragments still get their results. The Facebook manager then handles
     * login and share results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the outcome of a login started through authorizeFb or sendFeed. Share results stay
     * in the activity and never reach it.
     */
    public interface FragmentListener {
        void facebookError(FacebookException error);

        void facebookCancel();

        void facebookAuthorized();
    }
}
