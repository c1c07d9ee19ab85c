/*
 * Shows a video in a player fragment above a comment list for the event id passed in the intent.
 * onCreate builds the views and the player, then starts two server calls. One loads the user's
 * earlier comments into the list, and its notify hook hides the progress bar and shows the comment
 * area. The other checks this device against the user; on an error it logs the user out and, when
 * online, opens the login screen. Sending a comment adds it to the list at once and posts it
 * without waiting on the result.
 */
package co.lorrefen.study.trend1;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.CommentAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.players.yt.Constants;
import co.lorrefen.study.trend1.players.yt.CustomUIYouTubePlayerFragment;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YouTubeActivity extends BaseActivity {
    /**
     * Given to CustomUIYouTubePlayerFragment.newInstance as the API key for each new player.
     */
    public static final String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";
    /**
     * Lets init find a player fragment the FragmentManager has restored, so a recreated activity
     * does not add a second one.
     */
    private static final String PLAYER_FRAG_TAG = "player_fragment";

    FrameLayout fragment_container;
    RecyclerView commentRecyclerView;
    EditText commentEditText;
    RelativeLayout sendCommentButton;
    RelativeLayout commentLayout;
    CommentAdapter adapter;
    /**
     * Comments loaded by getMyComments are appended here before the adapter is built on this list,
     * and sendChat adds new ones through that adapter.
     */
    List<String> messages = new ArrayList<>();
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) getSupportActionBar().hide();
        setContentView(R.layout.activity_youtube_player);
        // The flag is put into the intent just before init reads it back, so the player always
        // gets YouTubePlayerTheme.
        getIntent().putExtra(Constants.EXTRA_USE_CUSTOM_THEME, true);
        init();
        getMyComments();
        deviceVerification();
    }

    private void getMyComments() {
        // The user id and the intent's "eventId" extra select the comments returned; getExtras()
        // must not be null here.
        new RunApi(this).post(new UserFunction().getMyComments(new AppManager(this).getUserId(), getIntent().getExtras().getString("eventId")), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Each item of the "comments" array adds its "message" string to the list, in
                    // array order.
                    JSONArray jsonArray = jsonObject.getJSONArray("comments");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String message = ((JSONObject) jsonArray.get(i)).getString("message");
                        messages.add(message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The adapter is created only in this callback or in onErrorMessage, so
                // sendChat relies on getMyComments having already reported back. A JSONException
                // only cuts the list short.
                adapter = new CommentAdapter(YouTubeActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void onErrorMessage(Context context, String msg) {
                // On a server error the adapter is still built over whatever messages holds, so
                // sending still has a list to add to.
                adapter = new CommentAdapter(YouTubeActivity.this, messages);
                commentRecyclerView.setAdapter(adapter);
            }

            @Override
            public void notify(Context context, String msg) {
                super.notify(context, msg);
                progressBar.setVisibility(View.GONE);
                commentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    private void init() {
        fragment_container = findViewById(R.id.fragment_container);
        commentRecyclerView = findViewById(R.id.commentRecyclerView);
        commentEditText = findViewById(R.id.commentEditText);
        sendCommentButton = findViewById(R.id.sendCommentButton);
        commentLayout = findViewById(R.id.commentLayout);
        progressBar = findViewById(R.id.progressBar);
        // The comment area stays hidden until the comments request reports back through notify.
        commentLayout.setVisibility(View.GONE);

        FragmentManager mgr = getFragmentManager();
        if (mgr.findFragmentByTag(PLAYER_FRAG_TAG) == null) {
            Integer styleResId = null;
            if(getIntent().getBooleanExtra(Constants.EXTRA_USE_CUSTOM_THEME, false)) {
                styleResId = R.style.YouTubePlayerTheme;
            }
            Fragment playerFrag = CustomUIYouTubePlayerFragment.newInstance(
                    getIntent().getStringExtra(Constants.EXTRA_VIDEO_YOUTUBE_ID),
                    GOOGLE_API_KEY,
                    styleResId,
                    true);
            mgr.beginTransaction().add(R.id.fragment_container, playerFrag, PLAYER_FRAG_TAG).commit();
        }
        // The true argument reverses the layout, so items are laid out from the bottom up.
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
        sendCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input that is only whitespace gets a field error; otherwise the trimmed text is
                // sent.
                if (commentEditText.getText().toString().trim().isEmpty()) {
                    commentEditText.setError("Please enter message");
                } else {
                    sendChat(commentEditText.getText().toString().trim());
                }
            }
        });
    }

    private void sendChat(String message) {
        // The message is shown locally and the field cleared before the request, whatever the
        // post's outcome.
        adapter.addMessage(message);
        commentEditText.setText("");
        // The comment is posted with the user id, profile name and eventId; the response is
        // ignored.
        new RunApi(this).post(new UserFunction().sendComment(new AppManager(this).getUserId(), new AppManager(this).getProfileName(), getIntent().getExtras().getString("eventId"), message), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // do nothing
            }
        });
    }

    private void deviceVerification() {
        // ANDROID_ID identifies this device to the server, paired with the stored user id.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = new AppManager(this).getUserId();

        new RunApi(this).post(new UserFunction().deviceVerification(deviceId, userId), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {

            }

            @Override
            public void onErrorMessage(Context context, String msg) {
                // The login flag is cleared first, so it stays cleared even when no navigation
                // follows.
                AppManager.getInstance(context).setLoginStatus(false);
                Intent i = new Intent(context, LoginActivity.class);
                // CLEAR_TASK, with the NEW_TASK it needs, drops the existing back stack, so Back
                // cannot return here after logout.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("deviceVerificationMessage", msg);
                // The login screen opens and this one finishes only when a connection is present;
                // offline, the user stays here with the flag already cleared.
                if (Util.isInternetConnected(context)) {
                    startActivity(i);
                    finish();
                }
            }
        });
    }
}
