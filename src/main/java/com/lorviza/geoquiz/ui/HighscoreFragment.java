/*
 * Shows one page of a leaderboard loaded by HighscoreAsyncTask. Type and subtype come from the
 * arguments set by configureArguments, and the page number starts at 1. The navigation methods
 * change mPage and record a mode before downloadData starts a task; if the device is offline or
 * onError fires, the mode is used to undo the page change. currentTask works as a busy flag: every
 * navigation entry returns early while it is set, and both task callbacks clear it. afterLoad
 * hides the loader and sets the paginator arrows from the page number and the total count.
 */
package com.lorviza.geoquiz.ui;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.lorviza.geoquiz.HighScore;
import com.lorviza.geoquiz.Prefs;
import com.lorviza.geoquiz.R;
import com.lorviza.geoquiz.network.HighscoreAsyncTask;
import com.lorviza.geoquiz.network.HttpClient;
import com.lorviza.geoquiz.utils.Tools;
import com.lorviza.geoquiz.view.TablePaginator;
import com.lorviza.geoquiz.view.UserScoreInfo;

import java.util.ArrayList;

public class HighscoreFragment extends GameFragment implements HighscoreAsyncTask.HighscoreAsyncTaskListener,
        TablePaginator.PaginatorListener, GameActivity.FragmentListener{

    public static final String TYPE_CHALLENGE = "CHALLENGE";
    public static final String TYPE_TRAINING = "TRAINING";
    public static final String TYPE_FRIENDS = "FRIENDS";

    public static final String SUBTYPE_ALL_TIME = "ALL_TIME";
    public static final String SUBTYPE_DAY = "DAY";
    public static final String SUBTYPE_COUNTRIES = "COUNTRIES";
    public static final String SUBTYPE_PLAYERS = "PLAYERS";

    private HighscoreAdapter mAdapter;
    private String type = TYPE_CHALLENGE;
    private String subtype = SUBTYPE_DAY;
    private TextView mEmptyListViewText;
    private ListView mListView;
    public UserScoreInfo userScoreInfo;
    public ImageView loader;
    public TablePaginator paginator;

    public static final String MODE_INCREASE = "INCREASE";
    public static final String MODE_DECREASE = "DECREASE";
    public static final String MODE_NOTHING = "NOTHING";

    private String mMode = MODE_NOTHING;

    private AnimationDrawable mLoaderAnimation;
    private HighscoreAsyncTask currentTask;

    /**
     * Must be called before the fragment is created; onCreate reads both keys, and getArguments()
     * returns null if no arguments were set.
     */
    public void configureArguments(String type, String subtype){
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("subtype", subtype);
        setArguments(args);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These overwrite the field defaults, so a missing key leaves type or subtype null and
        // later equals calls would fail.
        type = getArguments().getString("type");
        subtype = getArguments().getString("subtype");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_highscore, container, false);
    }

    /**
     * 1-based page number, sent to the task as a string.
     */
    private int mPage = 1;

    /**
     * Read from resources; together with mPage it decides whether a next page exists.
     */
    private int highscoresPerPage;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //Prepare gui items
        highscoresPerPage = activity.getResources().getInteger(R.integer.highscores_per_page);
        mListView = (ListView) activity.findViewById(android.R.id.list);
        mAdapter = new HighscoreAdapter();
        mListView.setAdapter(mAdapter);

        mEmptyListViewText = (TextView) activity.findViewById(R.id.empty);
        paginator = (TablePaginator) activity.findViewById(R.id.paginator);
        paginator.init(this);

        userScoreInfo = (UserScoreInfo) getActivity().findViewById(R.id.user_score_info);
        userScoreInfo.init(getActivity());

        // On the countries board the user row is labelled with the user's country; on the other
        // boards it shows the user name.
        if(subtype.equals(SUBTYPE_COUNTRIES)){
            userScoreInfo.topText.setText(R.string.my_country_record);
            userScoreInfo.bottomCenterText.setText(Tools.getCountryName(Prefs.getCountry()));
        }else{
            userScoreInfo.topText.setText(R.string.my_record);
            userScoreInfo.bottomCenterText.setText(Prefs.getUserName());
        }
        // Hidden until onSuccess reports a score for the user.
        userScoreInfo.setVisibility(View.GONE);

        loader = (ImageView) getActivity().findViewById(R.id.loader);
        mLoaderAnimation = (AnimationDrawable) loader.getBackground();

        refreshData();
    }

    @Override
    protected void makeEndAnimations() {
        super.makeEndAnimations();
    }

    @Override
    protected void makeStartAnimations() {
        super.makeStartAnimations();
    }

    /**
     * Reloads the current page; MODE_NOTHING means a failure leaves mPage untouched.
     */
    public void refreshData(){
        if(currentTask == null){
            mMode = MODE_NOTHING;
            downloadData();
        }
    }

    public void goToNextPage(){
        if(currentTask == null){
            // The page moves before the request is made. Example: on page 3 this sets mPage to 4
            // with MODE_INCREASE, and a failed load brings it back to 3.
            mPage++;
            mMode = MODE_INCREASE;
            downloadData();
        }
    }

    public void goToPreviousPage(){
        if(currentTask == null){
            // Mirrors goToNextPage: a failed load adds the page back.
            mPage--;
            mMode = MODE_DECREASE;
            downloadData();
        }
    }

    public void goToTopPage(){
        if(currentTask == null){
            // A failed load leaves mPage at 1, because MODE_NOTHING triggers no rollback.
            mPage = 1;
            mMode = MODE_NOTHING;
            downloadData();
        }
    }

    private void downloadData() {


        // In the offline branch no task is started. afterLoad(0) hides the right arrow, since 0
        // never exceeds mPage * highscoresPerPage.
        if (!HttpClient.checkConnection(activity)) {
            Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_LONG).show();

            //Fix pages
            if (mMode.equals(MODE_DECREASE)) {
                mPage++;
            } else if (mMode.equals(MODE_INCREASE)) {
                mPage--;
            }
            afterLoad(0);

        }else if(type.equals(TYPE_FRIENDS) && !activity.isFacebookEnabled()){
            mEmptyListViewText.setVisibility(View.GONE);
            mLoaderAnimation.start();
            activity.authorizeFb(this);
        } else {

            userScoreInfo.setVisibility(View.GONE);
            mEmptyListViewText.setVisibility(View.GONE);

            loader.setVisibility(View.VISIBLE);
            mLoaderAnimation.start();

            currentTask = new HighscoreAsyncTask(activity, this);
            // The task receives type, subtype and page, in that order. Setting currentTask blocks
            // further navigation until a callback clears it.
            currentTask.execute(new String[] {type, subtype, String.valueOf(mPage)});
        }
    }

    /**
     * Example: with 20 per page, on page 2 a total of 45 shows the right arrow (45 > 40) but a
     * total of 40 hides it. The empty text is only ever shown here; downloadData hides it before
     * each load.
     */
    public void afterLoad(int totalScores) {
        if (mAdapter.getCount() == 0) {
            mEmptyListViewText.setVisibility(View.VISIBLE);
        }

        loader.setVisibility(View.GONE);
        mLoaderAnimation.stop();

        if (mPage > 1) {
            paginator.left.setVisibility(View.VISIBLE);
        } else {
            paginator.left.setVisibility(View.GONE);
        }

        if (totalScores > (mPage * highscoresPerPage)) {
            paginator.right.setVisibility(View.VISIBLE);
        } else {
            paginator.right.setVisibility(View.GONE);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Restarts the loader animation when focus returns while a load is still running.
        if(hasFocus && currentTask != null){
            mLoaderAnimation.start();
        }
    }

    @Override
    public void onSuccess(ArrayList<HighScore> highscores, int userRank,
                          int userScore, int totalScores, String userInfo) {

        // The adapter is filled before afterLoad, so its empty check sees the new rows.
        mAdapter.setHighscores(highscores, activity);

        afterLoad(totalScores);

        // A score of -1 means the response holds no entry for this user, so the row is hidden.
        if (userScore != -1) {
            userScoreInfo.setVisibility(View.VISIBLE);
            userScoreInfo.bottomLeftText.setText(String.valueOf(userRank));

            // When the server sends no label, the row falls back to the locally stored country or
            // user name.
            if(userInfo == null){
                if(subtype.equals(SUBTYPE_COUNTRIES)){
                    userInfo = Tools.getCountryName(Prefs.getCountry());
                }else{
                    userInfo = Prefs.getUserName();
                }
            }
            userScoreInfo.bottomCenterText.setText(userInfo);
            userScoreInfo.bottomRightText.setText(String.valueOf(userScore));
        } else {
            userScoreInfo.setVisibility(View.GONE);
        }
        // Cleared last, so the next request is accepted only after the UI has been updated.
        currentTask = null;
    }

    @Override
    public void onError() {
        // Same rollback as the offline path, so mPage again matches the rows on screen.
        if (mMode.equals(MODE_DECREASE)) {
            mPage++;
        } else if (mMode.equals(MODE_INCREASE)) {
            mPage--;
        }
        afterLoad(0);

        currentTask = null;
    }

    @Override
    public void paginatorLeft(TablePaginator view) {
        goToPreviousPage();
    }

    @Override
    public void paginatorTop(TablePaginator view) {
        // On page 1 with no load running, the list scrolls to the top instead of reloading. The
        // scroll is posted so it runs after pending list layout.
        if(mPage == 1){
            if(currentTask == null){
                mListView.post(new Runnable() {
                    public void run() {
                        mListView.setSelection(0);
                    }
                });
            }
        }else{
            goToTopPage();
        }
    }

    @Override
    public void paginatorRight(TablePaginator view) {
        goToNextPage();
    }

    @Override
    public void facebookAuthorized() {
        downloadData();
    }

    @Override
    public void facebookError(FacebookException error) {
        Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public void facebookCancel() {
        loader.setVisibility(View.GONE);
    }
}
