/*
 * Plays a video id from the launching intent in an embedded player page, next to a chat panel for
 * the event and a toast showing the user's profile mobile number that reappears at random spots.
 * onCreate marks the window secure, keeps the screen on and builds the toast, then runs setup in
 * order: views, player, comment fetch, device check, and the first toast after 5 seconds. Each
 * later toast comes from a CountDownTimer whose onFinish places and shows the toast again and
 * starts a new timer, while orientation changes resize the player area and show the toast at once.
 * onResume and onPause report enter and exit for the event id, and a failed device check logs the
 * user out to the login screen.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.CommentAdapter;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.yt.YTubePlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras videoTitle, videoId and eventId; eventId is read through getExtras()
 * each time a request needs it, so the extras bundle must be present.
 */
public class WebViewYtLivePlayerActivity extends BaseActivity {

    private YTubePlayerView youtubePlayerView;
    private RelativeLayout linearLayout;
    private RelativeLayout youtube_player_loadingOverView;
    private TextView videoTitle;

    // Chat variables
    RecyclerView commentRecyclerView;
    CommentAdapter adapter;
    EditText commentEditText;
    RelativeLayout sendCommentButton;
    /**
     * Backing list handed to CommentAdapter; the comment fetch appends to it before the adapter is
     * built around it.
     */
    List<String> messages = new ArrayList<>();
    RelativeLayout commentLayout;
    private String videoId;
    private RelativeLayout relativeExitApp;
    ProgressBar messageProgressBar;

    private View flashingMobileNumberView;
    private Toast toast;
    /**
     * Seconds between toast appearances, derived from the number_flashing_time setting given in
     * minutes.
     */
    private int flashingMobileNumberWaitingTime;
    /**
     * At most one timer is kept: startFlashingNumber cancels the old one before replacing it, and
     * onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_webview_yt_live_player);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated with no parent because the view becomes the toast's custom view, not part of
        // the activity layout.
        flashingMobileNumberView = inflater.inflate(R.layout.flashing_customtoast, null);

        TextView text = flashingMobileNumberView.findViewById(R.id.flashingMobileNumber);
        text.setText(AppManager.getInstance(WebViewYtLivePlayerActivity.this).getProfileMobile());

        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(flashingMobileNumberView);

        // Read as whole minutes with 1 passed as the second argument; a value of 2 gives 2 * 60 =
        // 120 seconds here, so each timer runs 120000 ms.
        int flashingNumberStartTimeInMinutes = ConfigurationDetail.getValue(AppManager.getInstance(this).getConfiguration("number_flashing_time"),1);
        flashingMobileNumberWaitingTime = (flashingNumberStartTimeInMinutes * 60);

        // initUI must run first: initPlayer needs youtubePlayerView and videoId from it, and
        // getMyComments uses the recycler, progress bar and chat layout it finds.
        initUI();
        initPlayer();
        getMyComments();
        deviceVerification();
        startFlashingNumberAnimation( true);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so each return to the screen pairs with the exit sent from
        // onPause.
        callEventWatching("enter");
    }


    private void initUI() {
        relativeExitApp = (RelativeLayout) findViewById(R.id.relativeExitApp);
        linearLayout = (RelativeLayout) findViewById(R.id.linearLayout);
        youtube_player_loadingOverView = (RelativeLayout) findViewById(R.id.youtube_player_loadingOverView);
        videoTitle = (TextView) findViewById(R.id.videoTitle);
        youtubePlayerView = (YTubePlayerView) findViewById(R.id.youtube_player_view);
        videoTitle.setText(getIntent().getStringExtra("videoTitle"));
        videoId = getIntent().getStringExtra("videoId");

        commentRecyclerView = findViewById(R.id.commentRecyclerView);
        // reverseLayout is true, so items fill from the bottom up and adapter position 0 sits at
        // the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        commentRecyclerView.setLayoutManager(layoutManager);
        commentEditText = findViewById(R.id.commentEditText);
        sendCommentButton = findViewById(R.id.sendCommentButton);
        commentLayout = findViewById(R.id.commentLayout);
        messageProgressBar = findViewById(R.id.messageProgressBar);
        // The chat panel stays hidden until notify in getMyComments makes it visible.
        commentLayout.setVisibility(View.GONE);

        youtube_player_loadingOverView.setOnClickListener( v -> showSnackBarToast(v, "Please wait a moment."));
        youtubePlayerView.setPageLoadFinishedListener(new OkCallback() {
            @Override
            public void onOk() {
                // The loading overlay is removed 2 s after the page reports it finished; until
                // then a tap on it shows the wait message set above.
                new Handler().postDelayed(() -> {
                     youtube_player_loadingOverView.setVisibility(View.GONE);
                }, 2000);

            }
        });

        relativeExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input only sets an error on the field; otherwise the
                // trimmed text is sent.
                if (commentEditText.getText().toString().trim().isEmpty()){
                    commentEditText.setError("Please enter message");
                }else {
                    sendChat(commentEditText.getText().toString().trim());
                }
            }
        });
    }


    private void initPlayer(){
        youtubePlayerView.setInstanseOfActivity(WebViewYtLivePlayerActivity.this);
        // The embed URL is built by plain concatenation of the videoId extra.
        youtubePlayerView.loadUrl("https://www.youtube.com/embed/"+videoId);
    }

    public void setPortrait(){
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Portrait gives the player area a fixed height from the potrairtsize2 dimension.
        linearLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.potrairtsize2);
        linearLayout.requestLayout();

        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        } catch (Exception e) {

        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Runs in the page: finds the first element carrying both play-button classes and clicks
        // it; the next line sends the same script again.
        youtubePlayerView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-play-button ytp-button')[0].click(); })()");
        youtubePlayerView.loadUrl("javascript:(function() { document.getElementsByClassName('ytp-play-button ytp-button')[0].click(); })()");
        // Shows the toast now and restarts the countdown, so the next appearance is timed from the
        // rotation.
        startFlashingNumberAnimation( false);
    }

    public void setLandscape() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
        } catch (Exception e) {

        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Landscape lets the player area fill its parent.
        linearLayout.getLayoutParams().height = FrameLayout.LayoutParams.MATCH_PARENT;
        linearLayout.requestLayout();
        startFlashingNumberAnimation( false);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Check screen orientation
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { // Landscape
            setLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// Portrait
            // Setting the visibility flags to 0 brings the system bars back before the portrait
            // layout is applied.
            getWindow().getDecorView().setSystemUiVisibility(0);
            setPortrait();
        }
    }


    private void getMyComments(){
        // Fetches this user's comments for the event; no progress dialog is requested, the
        // messageProgressBar covers the wait instead.
        new RunApi(WebViewYtLivePlayerActivity.this).post(new UserFunction().getMyComments(new AppManager(WebViewYtLivePlayerActivity.this).getUserId(), getIntent().getExtras().getString("eventId")), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray commentArray = object.getJSONArray("comments");
                    // Each element's message field is appended to the shared list in array order.
                    for (int i=0; i<commentArray.length(); i++){
                        JSONObject comment = (JSONObject)commentArray.get(i);
                        String message = comment.getString("message");
                        messages.add(message);
                    }
                }catch (JSONException e){
                    e.printStackTrace();;
                }
                // An adapter is set on success and on an error message, so sendChat can add to
                // it. A JSONException only cuts the list short.
                adapter = new CommentAdapter(WebViewYtLivePlayerActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onErrorMessage(Context c, String message) {
                adapter = new CommentAdapter(WebViewYtLivePlayerActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }
            @Override
            public void notify(Context c, String result) {
                super.notify(c, result);
                // After the base handling, the progress bar is hidden and the chat panel revealed,
                // whichever outcome the request had.
                messageProgressBar.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    // Shows the message in the list and posts it as a comment on the event
    private void sendChat(String chat) {

        // The message appears in the list before the request is made; the empty onSuccess means
        // the list is not refreshed from the server afterwards.
        adapter.addMessage(chat);
        commentEditText.setText("");
        new RunApi(WebViewYtLivePlayerActivity.this).post(new UserFunction().sendComment(new AppManager(WebViewYtLivePlayerActivity.this).getUserId(), new AppManager(WebViewYtLivePlayerActivity.this).getProfileName(), getIntent().getExtras().getString("eventId"), chat), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {

            }
        });
    }

    private void deviceVerification() {
        // ANDROID_ID is sent with the user id so the server can check this device for the account.
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        String userId = new AppManager(WebViewYtLivePlayerActivity.this).getUserId();

        new RunApi(WebViewYtLivePlayerActivity.this).post(new UserFunction().deviceVerification(deviceId, userId), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {

            }
            @Override
            public void onErrorMessage(Context c, String message) {
                // Login status is cleared first, so even when offline the user is marked logged
                // out although the screen stays open.
                AppManager.getInstance(c).setLoginStatus(false);
                Intent intent = new Intent(c, LoginActivity.class);
                // These flags start login in a fresh task and drop the existing back stack; the
                // server's message travels with it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("deviceVerificationMessage", message);
                if (Util.isInternetConnected(c)){
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    private void callEventWatching(String action){
        // action is "enter" from onResume or "exit" from onPause, sent with user id, profile name
        // and event id.
        new RunApi(WebViewYtLivePlayerActivity.this).post(new UserFunction().eventWatching(new AppManager(WebViewYtLivePlayerActivity.this).getUserId(),
                        new AppManager(WebViewYtLivePlayerActivity.this).getProfileName(),
                        getIntent().getExtras().getString("eventId"), action), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject object) {

            }

        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        callEventWatching("exit");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (youtubePlayerView != null) {
            // Loading an empty URL replaces the player page as the screen is torn down.
            youtubePlayerView.loadUrl("");
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    private void startFlashingNumberAnimation( boolean isFirstTime){

        if (isFirstTime){
            // The first appearance waits 5 s after onCreate.
            new Handler().postDelayed(() -> {
                // A screen closed within the 5 s shows nothing and starts no timer.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                int screenHeight = 0;
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_LANDSCAPE) { //Check if the orientation is landscape
                    screenHeight = display.getHeight();
                } else {
                    screenHeight = getResources().getDimensionPixelSize(R.dimen.potrairtsize2);
                }

                // Bounds keep the toast inside 90% of the area; a 1080 px wide display gives 972 -
                // 350 = 622 px as the widest x offset.
                int maxScreenHeight = (int)(screenHeight*0.9);
                int maxScreenWidth = (int)(display.getWidth()*0.9) - 350;

                Random random = new Random();
                // nextInt(max - 20 + 1) + 20 yields a value from 20 to max inclusive; with 622 the
                // x offset falls between 20 and 622.
                int randomWidth = random.nextInt((maxScreenWidth - 20) + 1) + 20;

                int randomHeight = random.nextInt((maxScreenHeight - 20) + 1) + 20;

                toast.setGravity(Gravity.TOP | Gravity.LEFT, randomWidth, randomHeight);
                toast.show();
                startFlashingNumber();

            }, 5000);
        }else {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int screenHeight = 0;
            if (getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) { //Check if the orientation is landscape
                screenHeight = display.getHeight();
            } else {
                screenHeight = getResources().getDimensionPixelSize(R.dimen.potrairtsize2);
            }

            int maxScreenHeight = (int)(screenHeight*0.9);
            int maxScreenWidth = (int)(display.getWidth()*0.9) - 350;

            Random random = new Random();
            int randomWidth = random.nextInt((maxScreenWidth - 20) + 1) + 20;

            int randomHeight = random.nextInt((maxScreenHeight - 20) + 1) + 20;

            toast.setGravity(Gravity.TOP | Gravity.LEFT, randomWidth, randomHeight);
            toast.show();
            // Starting a new countdown here is what keeps the toast repeating: its onFinish calls
            // back into this branch.
            startFlashingNumber();
        }

    }


    private void startFlashingNumber(){

        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // Runs for the waiting time in milliseconds with one-second ticks that do nothing; 60
        // seconds gives 60000 ms.
        countDownTimer = new CountDownTimer((flashingMobileNumberWaitingTime*1000), 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                // Places and shows the toast again, which in turn starts the next countdown.
                startFlashingNumberAnimation( false);
            }
        }.start();

    }
}
