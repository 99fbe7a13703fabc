/*
 * Shows the friends leaderboard from HighscoreFriendsAsyncTask and manages the Facebook connection
 * around it. downloadData chooses between three screen states: offline, not connected (connect
 * prompt and button), or connected (logout and add-person buttons plus a load). isWorking combines
 * the running task with the logout flag, and both refreshData and onClick return early while it is
 * true. The listener callbacks fill the adapter, show or hide the user's own row and clear
 * currentTask. Logout goes through a confirmation dialog that clears the list and then calls
 * downloadData again.
 */
package com.lorviza.geoquiz.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.lorviza.geoquiz.HighScore;
import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.network.HighscoreAsyncTask;
import com.lorviza.geoquiz.network.HighscoreFriendsAsyncTask;
import com.lorviza.geoquiz.network.HttpClient;
import com.lorviza.geoquiz.view.UserScoreInfo;

import java.util.ArrayList;

public class HighscoreFriendsFragment extends GameFragment implements HighscoreAsyncTask.HighscoreAsyncTaskListener,
        View.OnClickListener, GameActivity.FragmentListener {

    private HighscoreAdapter mAdapter;
    private TextView mEmptyListViewText;
    private TextView mConnectFacebookText;
    private ListView mListView;
    private UserScoreInfo userScoreInfo;

    private ImageView loader;
    private AnimationDrawable mLoaderAnimation;
    /**
     * Non-null while a load is running; set in downloadData and cleared in onSuccess and onError.
     */
    private HighscoreFriendsAsyncTask currentTask;

    private Button mConnectFacebookButton;
    private Button mAddUserButton;
    private Button mLogoutFacebookButton;
    /**
     * True only for the span of the logout handler, so isWorking reports busy during that time.
     */
    private boolean mLogingOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_highscore_friends, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = (ListView) activity.findViewById(android.R.id.list);
        mAdapter = new HighscoreAdapter();
        mListView.setAdapter(mAdapter);
        mEmptyListViewText = (TextView) activity.findViewById(R.id.empty);
        mConnectFacebookText = (TextView) activity.findViewById(R.id.connect_to_facebook);

        userScoreInfo = (UserScoreInfo) getActivity().findViewById(R.id.user_score_info);
        userScoreInfo.init(getActivity());

        userScoreInfo.topText.setText(R.string.my_record);
        userScoreInfo.bottomCenterText.setText(Prefs.getUserName());

        // Hidden until onSuccess reports a score for the user.
        userScoreInfo.setVisibility(View.GONE);

        loader = (ImageView) getActivity().findViewById(R.id.loader);
        mLoaderAnimation = (AnimationDrawable) loader.getBackground();

        mConnectFacebookButton = (Button) activity.findViewById(R.id.connect_fb);
        mConnectFacebookButton.setOnClickListener(this);

        mAddUserButton = (Button) activity.findViewById(R.id.add_person);
        mAddUserButton.setOnClickListener(this);


        mLogoutFacebookButton = (Button) activity.findViewById(R.id.logout_fb);
        mLogoutFacebookButton.setOnClickListener(this);

        refreshData();
    }

    public boolean isWorking(){
        return currentTask != null || mLogingOut;
    }

    public void refreshData() {

        if(isWorking()){
            return;
        }

        downloadData();

    }

    private void downloadData() {

        // Offline: afterLoad(0) stops the loader and may show the empty text. The connect and add
        // buttons are hidden, and the logout button keeps its current visibility.
        if (!HttpClient.checkConnection(activity)) {
            afterLoad(0);
            Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_LONG).show();
            mConnectFacebookButton.setVisibility(View.GONE);
            mAddUserButton.setVisibility(View.GONE);
        }else if(!activity.isFacebookEnabled()){
            mEmptyListViewText.setVisibility(View.GONE);
            mLoaderAnimation.stop();
            loader.setVisibility(View.GONE);
            mEmptyListViewText.setVisibility(View.GONE);
            mConnectFacebookText.setVisibility(View.VISIBLE);
            mConnectFacebookButton.setVisibility(View.VISIBLE);
            mAddUserButton.setVisibility(View.GONE);
            mLogoutFacebookButton.setVisibility(View.GONE);
        } else {
            mLogoutFacebookButton.setVisibility(View.VISIBLE);
            mConnectFacebookText.setVisibility(View.GONE);
            userScoreInfo.setVisibility(View.GONE);
            mEmptyListViewText.setVisibility(View.GONE);


            loader.setVisibility(View.VISIBLE);
            mLoaderAnimation.start();

            mConnectFacebookButton.setVisibility(View.GONE);
            mAddUserButton.setVisibility(View.VISIBLE);

            currentTask = new HighscoreFriendsAsyncTask(activity, this);
            // The friends task receives three empty strings; unlike HighscoreFragment, no type,
            // subtype or page is passed.
            String[] strings = {"","",""};
            currentTask.execute(strings);
        }
    }

    /**
     * There is no paginator here, so only the empty text and loader change; the empty text is
     * hidden again by downloadData before the next load.
     */
    public void afterLoad(int totalScores) {
        if (mAdapter.getCount() == 0) {
            mEmptyListViewText.setVisibility(View.VISIBLE);
        }
        loader.setVisibility(View.GONE);
        mLoaderAnimation.stop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restarts the loader animation when focus returns while a load is running.
        if(hasFocus && currentTask != null){
            mLoaderAnimation.start();
        }
    }

    @Override
    public void onSuccess(ArrayList<HighScore> highscores, int userRank,
                          int userScore, int totalScores, String userName) {

        mAdapter.setHighscores(highscores, activity);

        afterLoad(totalScores);

        // A score of -1 means there is no entry for this user. Otherwise the name from the task is
        // shown as is, with no fallback to local preferences.
        if (userScore != -1) {
            userScoreInfo.setVisibility(View.VISIBLE);
            userScoreInfo.bottomLeftText.setText(String.valueOf(userRank));
            userScoreInfo.bottomCenterText.setText(userName);
            userScoreInfo.bottomRightText.setText(String.valueOf(userScore));

        } else {
            userScoreInfo.setVisibility(View.GONE);
        }
        currentTask = null;

    }

    @Override
    public void onError() {
        // There is no page state to roll back, so only the loader is stopped and the busy flag
        // cleared.
        afterLoad(0);

        currentTask = null;
    }

    @Override
    public void facebookAuthorized() {
        // After authorization the load runs again through the usual state check.
        downloadData();
    }

    @Override
    public void facebookError(FacebookException error) {
        Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored during a load or a logout.
        if(isWorking()){
            return;
        }

        // Buttons are compared by reference with the fields captured in onActivityCreated. The
        // add-person branch casts the activity to HighScoresActivity, so this fragment must be
        // hosted by that activity.
        if(view == mConnectFacebookButton){
            activity.authorizeFb(this);
        }else if(view == mAddUserButton){
            ((HighScoresActivity) activity).pickFacebookFriends();
        }else if(view == mLogoutFacebookButton){

            // Logout is bound to the negative button and cancel to the neutral one; cancel only
            // dismisses the dialog.
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(activity);
            adBuilder.setIcon(R.drawable.ic_launcher);
            adBuilder.setTitle(R.string.title_logout);
            adBuilder.setMessage(R.string.msg_logout_facebook);
            adBuilder.setNegativeButton(R.string.logout, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                        DialogInterface dialog,
                        int id) {

                    mConnectFacebookText.setVisibility(View.GONE);
                    userScoreInfo.setVisibility(View.GONE);
                    mEmptyListViewText.setVisibility(View.GONE);

                    loader.setVisibility(View.VISIBLE);
                    mLoaderAnimation.start();

                    // The flag is set only while logoutFb runs and the list is cleared on the main
                    // thread. It is reset before downloadData, which does not check isWorking
                    // itself.
                    mLogingOut = true;

                    activity.logoutFb();

                    // The list is cleared so the previous account's scores are not shown after
                    // logout.
                    mAdapter.setHighscores(new ArrayList<HighScore>(), activity);

                    mLogingOut = false;

                    // Reloads the screen; the branch chosen depends on isFacebookEnabled after the
                    // logout.
                    downloadData();
                }
            });
            adBuilder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = adBuilder.create();
            dialog.show();
        }
    }

    @Override
    public void facebookCancel() {

    }
}
