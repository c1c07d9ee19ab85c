/*
 * Plays one video, chosen by the videoId intent extra, either streamed or read from an encrypted
 * local file, with controls for download, quality, speed and fullscreen. Each onResume looks up
 * the local database record for the id. With no record, or a download still running, it fetches
 * the host's config JSON and streams the first progressive file after sorting. With a finished
 * download whose file exists, it plays that file through a decrypting data source. onPause saves
 * the window and position and releases the player, and onDestroy stores the position per videoId
 * through AppManager for the next session.
 */
package co.lorrefen.study.trend1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.menu.vm.Progressive;
import co.lorrefen.study.trend1.menu.vm.VimeoResponse;
import co.lorrefen.study.trend1.players.exo.model.YTMedia;
import co.lorrefen.study.trend1.players.exo.utils.SortByHeight;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.virendra.smart.vvplayer.EncryptedFileDataSourceFactory;
import co.virendra.smart.vvplayer.manager.CryptoManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lifecycle methods share the fields below: onPause writes the resume state, and onResume, the
 * init methods and onDestroy read it.
 */
public class ExoPlayerVimeoActivity extends BaseActivity {
    Context context;
    private String videoStreamURL;
    private SimpleExoPlayer player;
    private TextView videoTitle;
    ProgressBar progressBar;
    private SimpleExoPlayerView playerView;
    private RelativeLayout relativeExitApp;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;
    private Dialog mFullScreenDialog;
    /**
     * onPause captures these and onSaveInstanceState writes them out. After prepare they are the
     * seek target, so a re-created or resumed player continues where it stopped.
     */
    private int mResumeWindow;
    private long mResumePosition;
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * True while playerView sits inside mFullScreenDialog. onResume reads it to put the view back
     * into the dialog after a pause or re-creation.
     */
    private boolean mExoPlayerFullscreen = false;
    /**
     * Rebuilt empty on every player setup and filled only by the config response on the streaming
     * path. Its order, after sorting, is the order of rows in both the quality and download
     * dialogs.
     */
    private List<YTMedia> videoUrlList;
    private Button downloadButton;
    /**
     * Plain network source for streaming and changeTrack. onCreate creates it before the first
     * onResume can use it.
     */
    private DataSource.Factory dataSourceFactory;
    private File decryptFile = null;
    /**
     * Starts true and is cleared after the first seek to the stored position. That seek therefore
     * runs once per activity instance, although onResume may run many times.
     */
    private boolean autoResumeLastLeft = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        // FLAG_SECURE keeps screenshots and recent-apps thumbnails from showing this window. The
        // fullscreen dialog has its own window, so it sets the same flag there.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.exo_player);

        context = this;
        // init finds downloadButton, which onResume sets text on, so this must run before the
        // first onResume.
        init();
        deviceVerification();
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        // Only the in-memory resume point and fullscreen flag come back here. The position saved
        // across sessions is read in the init methods through getSeekTo.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }
    }

    private void init() {
        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The database record for this id decides what a tap does. No record means the
                // video can still be downloaded; a record only produces a status message.
                VideoModel videoModel = DbManager.getInstance(context).getVideoDetails(getIntent().getStringExtra("videoId"));
                if (videoModel == null) {
                    // videoStreamURL is set only after the config response picks a stream, or
                    // after a quality change. Until then a tap just asks the user to wait.
                    if (ObjectUtil.notNull(videoStreamURL)) {
                        // With one quality the current stream URL is handed over directly. With
                        // several, the user picks a row from a dialog.
                        if (videoUrlList.size() == 1) {
                            // If DownloadsTabViewActivity is already in the stack, CLEAR_TOP
                            // brings that instance forward and finishes the activities above it,
                            // this player included.
                            Intent i = new Intent(ExoPlayerVimeoActivity.this, DownloadsTabViewActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("videoStreamURL", videoStreamURL);
                            i.putExtra("downloadType", "VIDEO");
                            i.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                            i.putExtra("videoId", getIntent().getStringExtra("videoId"));
                            i.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                            startActivity(i);
                        } else {
                            // Labels are built in list order, so the tapped row index maps
                            // straight back into videoUrlList.
                            String[] arr = new String[videoUrlList.size()];
                            for (int i = 0; i < videoUrlList.size(); i++)
                                arr[i] = videoUrlList.get(i).getQualityLabel();

                            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setTitle("Download Video Options")
                                    .setItems(arr, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent i = new Intent(ExoPlayerVimeoActivity.this, DownloadsTabViewActivity.class);
                                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            // For example, tapping the second row sends
                                            // videoUrlList.get(1)'s URL, not the stream that is
                                            // currently playing.
                                            i.putExtra("videoStreamURL", videoUrlList.get(which).getUrl());
                                            i.putExtra("downloadType", "VIDEO");
                                            i.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                                            i.putExtra("videoId", getIntent().getStringExtra("videoId"));
                                            i.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                                            startActivity(i);
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }
                    } else {
                        showToast("Please wait a moment!");
                    }
                } else {
                    // State "0" is shown as a running download and "1" as a finished one, matching
                    // the button texts set in onResume.
                    if (videoModel.getDownloadingState().equals("0")) {
                        showToast("Downloading still in progress...");
                    } else if (videoModel.getDownloadingState().equals("1")) {
                        showToast("Video already downloaded");
                    }
                }
            }
        });
        findViewById(R.id.viewRecordsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DbManager.getInstance(ExoPlayerVimeoActivity.this).getAllVideos();
            }
        });
        videoTitle = (TextView) findViewById(R.id.videoTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        relativeExitApp = (RelativeLayout) findViewById(R.id.relativeExitApp);
        videoTitle.setText(getIntent().getStringExtra("videoTitle"));

        // video quality button click listener
        findViewById(R.id.quality_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoQualityDialog();
            }
        });
        // video speed button click listener
        findViewById(R.id.iv_playbackspeedLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedDialog();
            }
        });
        // back button exit click listener
        relativeExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void speedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Speed");
        // The two arrays run in parallel: row which maps to value[which]. Tapping "1.25", index 2,
        // sets the speed to 1.25f, and "Normal", index 1, sets 1.0f.
        String[] arr = new String[]{"0.5", "Normal", "1.25", "1.5", "2.0"};
        final float[] value = new float[]{0.5f, 1.0f, 1.25f, 1.5f, 2.0f};
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // PlaybackParams exists from API 23 (M). On older devices the tap only closes the
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PlaybackParams playbackParams = new PlaybackParams();
                    playbackParams.setSpeed(value[which]);
                    player.setPlaybackParams(playbackParams);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void videoQualityDialog() {
        // The list is empty on the offline path and before the config response arrives, so no
        // dialog appears then.
        if (videoUrlList.size() == 0) return;

        String[] arr = new String[videoUrlList.size()];
        for (int i = 0; i < videoUrlList.size(); i++)
            arr[i] = videoUrlList.get(i).getQualityLabel();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Video Quality")
                .setItems(arr, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // changeTrack keeps the current position, so switching quality continues
                        // from the same moment.
                        changeTrack(videoUrlList.get(which).getUrl());
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    public void changeTrack(String url) {
        videoStreamURL = url;
        // The position is read before prepare, because preparing a new source restarts playback
        // from zero. For example, 95000 ms into the old file continues at 95000 ms in the new one.
        long playbackPosition = player.getCurrentPosition();
        // videoStreamURL is overwritten even when this check fails, but the player only gets a new
        // source when it passes.
        if (ObjectUtil.notNull(videoStreamURL)) {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource videoSource =
                    new ExtractorMediaSource(Uri.parse(videoStreamURL), dataSourceFactory, extractorsFactory, null, null);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            player.seekTo(playbackPosition);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the values onPause captured; onCreate reads them back when the activity is
        // re-created.
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    private void initFullscreenDialog() {
        // A dialog with a full-screen theme that holds playerView while fullscreen is on.
        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            // Back while fullscreen first returns playerView to the layout and to portrait, then
            // the default handling closes the dialog.
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }

    private void openFullscreenDialog() {
        // Forces landscape, then detaches playerView from its layout parent. Android allows a view
        // only one parent, and addContentView would throw if the view were still attached.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The icon switches to the shrink image, so the same button now means leaving fullscreen.
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
    }

    private void closeFullscreenDialog() {
        // Detaches the view from the dialog before it goes back into main_media_frame, for the
        // same single-parent reason as in openFullscreenDialog.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
    }

    private void initFullscreenButton() {
        mFullScreenIcon = (ImageView) findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = (FrameLayout) findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A single button toggles on mExoPlayerFullscreen, which the open and close
                // methods keep in step with where playerView lives.
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }

    /**
     * Sets up offline playback. The file is read through a data source built from CryptoManager's
     * cipher, key and IV, so content is decrypted as the extractor reads it. Any exception during
     * setup is caught and only reported with a toast.
     */
    private void initExoPlayerOffline(File decryptFile) {
        try {
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            player.addListener(new PlayerEventListener());
            // fast forward and rewind time set
            playerView.setFastForwardIncrementMs(10000);
            playerView.setRewindIncrementMs(10000);
            // Left empty for local files, so videoQualityDialog returns at once and changeTrack is
            // never reached.
            videoUrlList = new ArrayList<>();

            // The stored position becomes the resume point, sought after prepare below as on the
            // online path. The flag makes this happen only once per activity instance, so later
            // resumes use the position saved in onPause.
            if (autoResumeLastLeft) {
                AppManager appManager = new AppManager(context);
                mResumePosition = appManager.getSeekTo(getIntent().getStringExtra("videoId"));
                autoResumeLastLeft = false;
            }

            DataSource.Factory encryptedDataSourceFactory = new EncryptedFileDataSourceFactory(
                    CryptoManager.getInstance(context).getDecryptCipher(), CryptoManager.getInstance(context).getSecretKeySpec(), CryptoManager.getInstance(context).getIvParameterSpec(), bandwidthMeter);
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // The file URI is opened through the encrypted factory rather than dataSourceFactory,
            // so the extractor only ever sees decrypted bytes.
            Uri videoUri = Uri.fromFile(decryptFile);
            MediaSource videoSource =
                    new ExtractorMediaSource(videoUri, encryptedDataSourceFactory, extractorsFactory, null, null);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            // Seeks after prepare to the stored position on first entry, or to the one captured by
            // onPause later. A stored 120000 ms resumes two minutes in.
            player.seekTo(mResumeWindow, mResumePosition);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Getting exception");
        }
    }

    /**
     * Sets up streaming. The player is built at once, but it gets no source until the asynchronous
     * config response arrives. The download button stays hidden until a response comes back.
     */
    private void initExoPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        playerView.setPlayer(player);
        // fast forward and rewind time set
        playerView.setFastForwardIncrementMs(10000);
        playerView.setRewindIncrementMs(10000);
        videoUrlList = new ArrayList<>();
        downloadButton.setVisibility(View.GONE);
        player.addListener(new PlayerEventListener());

        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // The vimeo.host system property can replace the host. The intent's id goes through
        // HashingManager.getUnHashed before it forms the /video/<id>/config path.
        String url = System.getProperty("vimeo.host", "https://player.vimeo.com") + "/video/" + HashingManager.getUnHashed(getIntent().getStringExtra("videoId")) + "/config";
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers this callback on the main thread, so views and the player can be
                // changed directly here.
                if (response != null) {
                    downloadButton.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    VimeoResponse vimeoResponse = gson.fromJson(response, VimeoResponse.class);
                    // If any level of request.files.progressive is absent, a message is shown and
                    // the player stays without a source.
                    if (vimeoResponse == null || vimeoResponse.getRequest() == null || vimeoResponse.getRequest().getFiles() == null ||
                            vimeoResponse.getRequest().getFiles().getProgressive() == null) {
                        showToast("Unable to play, may be video not present");
                        return;
                    }

                    for (Progressive progressive : vimeoResponse.getRequest().getFiles().getProgressive()) {
                        // 240p streams are skipped
                        if (progressive.getHeight() == 240) {
                            continue;
                        } else if (progressive.getProfile().equals("165")) {
                            progressive.setQuality("640p");
                            progressive.setHeight(640);
                        }

                        // Each kept entry becomes one YTMedia row with its label, height and URL.
                        // For example, three entries of heights 240, 360 and 720 give two rows.
                        YTMedia ytMedia = new YTMedia();
                        ytMedia.setQualityLabel(progressive.getQuality());
                        ytMedia.setHeight(progressive.getHeight());
                        ytMedia.setUrl(progressive.getUrl());
                        videoUrlList.add(ytMedia);
                    }
                    // An empty list, or one of 240p files alone, leaves nothing to play.
                    if (videoUrlList.isEmpty()) {
                        showToast("Unable to play, may be video not present");
                        return;
                    }
                    // Sorting sets both the row order of the quality dialogs and which file plays
                    // first: the one at index 0.
                    Collections.sort(videoUrlList, new SortByHeight());

                    videoStreamURL = videoUrlList.get(0).getUrl();
                    ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                    MediaSource videoSource =
                            new ExtractorMediaSource(Uri.parse(videoStreamURL), dataSourceFactory, extractorsFactory, null, null);
                    player.prepare(videoSource);
                    player.setPlayWhenReady(true);
                    boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
                    // Restores the window and position captured in onPause, so returning to the
                    // activity continues from where it left off. It comes after prepare, which
                    // starts the new source at zero.
                    if (haveResumePosition)
                        player.seekTo(mResumeWindow, mResumePosition);
                    // On first load only, the stored per-id position replaces the seek above.
                    // Later resumes in the same instance keep the onPause position.
                    if (autoResumeLastLeft) {
                        AppManager appManager = new AppManager(context);
                        player.seekTo(appManager.getSeekTo(getIntent().getStringExtra("videoId")));
                        autoResumeLastLeft = false;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows a message and leaves the player without a
                // source.
                showToast("Unable to play, may be video not present");
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The views and the fullscreen dialog are set up once. The player is rebuilt on every
        // resume, because onPause releases it.
        if (playerView == null) {
            playerView = (SimpleExoPlayerView) findViewById(R.id.exoplayer);
            initFullscreenDialog();
            initFullscreenButton();
        }
        // The record is read again on each resume, so a download that finished while the activity
        // was paused is played from disk on return.
        VideoModel videoModel = DbManager.getInstance(context).getVideoDetails(getIntent().getStringExtra("videoId"));
        if (videoModel == null) {
            downloadButton.setText("Download");
            initExoPlayer();
        } else {
            if (videoModel.getDownloadingState().equals("0")) {
                initExoPlayer();
                downloadButton.setText("Downloading");
            } else if (videoModel.getDownloadingState().equals("1")) {
                File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + getIntent().getStringExtra("videoId") + ".doc");
                // If the record says downloaded but the file is gone, the record is removed and
                // the video streams instead, with the button offering a download again.
                if (!readFile.exists()) {
                    downloadButton.setText("Download");
                    DbManager.getInstance(context).removeVideo(getIntent().getStringExtra("videoId"));
                    initExoPlayer();
                } else {
                    downloadButton.setText("Downloaded");
                    initExoPlayerOffline(readFile);
                }
            }
        }

        // onPause dismissed the dialog but left mExoPlayerFullscreen set. So after a return the
        // view moves back into the dialog, which is shown again with the shrink icon.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.show();
        }
    }

    // private class to set event listener
    private class PlayerEventListener implements ExoPlayer.EventListener {
        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // The spinner follows the player's loading flag, so it shows while media data is being
            // fetched or read.
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }
    }

    // device verification API
    private void deviceVerification() {
        // UserFunction builds the request from ANDROID_ID and the stored user id. Only the error
        // callback acts on the answer.
        final String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = new AppManager(this).getUserId();
        Map<String, String> requestParams = new UserFunction().deviceVerification(androidId, userId);
        RunApi runApi = new RunApi(this);
        runApi.post(requestParams, false, new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {
                    }

                    @Override
                    public void onErrorMessage(Context context, String msg) {
                        // Login status is cleared before navigating, even when the offline check
                        // below keeps the player open.
                        AppManager.getInstance(context).setLoginStatus(false);
                        Intent intent = new Intent(context, LoginActivity.class);
                        // CLEAR_TASK, with the NEW_TASK it needs, removes the back stack, so Back
                        // cannot return to the player.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("deviceVerificationMessage", msg);
                        // Login opens, and the player finishes, only while a connection is
                        // present.
                        if (co.lorrefen.study.trend1.util.Util.isInternetConnected(context)) {
                            startActivity(intent);
                            finish();
                        }
                    }
                }
        );
    }

    // activity state pause state
    @Override
    protected void onPause() {
        super.onPause();
        // Both are null until onResume has run, and player stays null if offline setup fails
        // before it is assigned.
        if (playerView != null && player != null) {
            mResumeWindow = player.getCurrentWindowIndex();
            // Math.max turns any negative position into 0, so the resume state and the stored
            // value stay non-negative.
            mResumePosition = Math.max(0, player.getCurrentPosition());
            // Released here and rebuilt in onResume, so the player holds no decoder or network
            // resources while the activity is hidden.
            player.release();
        }
        // The dialog is only dismissed, and mExoPlayerFullscreen is left unchanged, so onResume
        // shows fullscreen again.
        if (mFullScreenDialog != null)
            mFullScreenDialog.dismiss();
    }

    // activity state destroy state
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (decryptFile != null && decryptFile.exists()) {
            decryptFile.delete();
            decryptFile = null;
        }
        // mResumePosition holds the last value onPause captured, or the restored or stored value
        // if no player was released since.
        AppManager appManager = new AppManager(context);
        // Stores the last pause position under this videoId. The next session for the same id
        // starts from it through getSeekTo.
        appManager.setSeekTo(getIntent().getStringExtra("videoId"), mResumePosition);
    }
}
