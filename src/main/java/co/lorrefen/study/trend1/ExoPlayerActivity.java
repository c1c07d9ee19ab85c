/*
 * Plays one video, named by the "videoId" intent extra, either streamed from URLs that
 * YoutubeExtractor resolves or read from an encrypted local file, and onResume picks between the
 * two from the DbManager record. Each onResume builds a new player and each onPause releases it,
 * keeping the window and position in fields so the next build can seek back. The position goes to
 * AppManager when the screen is destroyed, and the first load of a later visit reads it back.
 * While the screen is open, a toast with the profile mobile number reappears at random spots on a
 * repeating timer, and FLAG_SECURE is set on both the activity and fullscreen windows. Download
 * requests go to DownloadsTabViewActivity, and playback errors restart this activity, with the
 * retry counters carried in its own intent extras.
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
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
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

import com.downloader.internal.DownloadRequestQueue;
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
import java.util.Random;

import org.json.JSONObject;

import vn.goplay.ytbextractor.VideoMeta;
import vn.goplay.ytbextractor.YoutubeExtractor;
import co.lorrefen.study.trend1.details.dang.YtFile;

/**
 * The player object does not live as long as the activity: it is rebuilt in every onResume and
 * released in every onPause, so any field read from player is only valid between those two calls.
 */
public class ExoPlayerActivity extends BaseActivity {

    /**
     * Holds the activity so anonymous listeners and dialogs can reach it where `this` would refer
     * to the listener.
     */
    Context context;
    private Button downloadButton;

    /**
     * Inflated once in onCreate and reused as the custom view of the single toast, so each flash
     * only moves and reshows the same view.
     */
    private View flashingMobileNumberView;
    private TextView flashingMobileNumber;
    private Dialog mFullScreenDialog;
    private FrameLayout mFullScreenButton;
    private ImageView mFullScreenIcon;

    /**
     * At most one timer runs at a time: startFlashingNumber cancels the previous one before
     * creating the next, and onDestroy cancels the last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Held in seconds: the configured value is multiplied by 60 in onCreate and by 1000 when the
     * timer is built, so a setting of 2 gives 120 seconds, which is 120000 ms.
     */
    private int flashingMobileNumberWaitingTime;

    private Toast toast;

    /**
     * Replaced with an empty list on every player build. Only the extraction callback fills it, so
     * after an offline build it stays empty and the quality dialog reports no track.
     */
    private List<YTMedia> videoUrlList;
    /**
     * Null until online playback starts or a track is changed. The download click treats null as
     * "not ready yet".
     */
    private String videoStreamURL;
    /**
     * Set to true by initExoPlayer and to false by initExoPlayerOffline.
     */
    private boolean isVideoOnline = true;

    private RelativeLayout relativeExitApp;
    /**
     * Both counters start at 1 and are reloaded from intent extras in init, so their values carry
     * over when the activity restarts itself with the same intent.
     */
    private int attemptToReload = 1;
    private int offlineAttemptToReload = 1;

    private TextView videoTitle;
    ProgressBar progressBar;

    /**
     * Filled in onPause and from the saved Bundle, then used as the seek target when the next
     * player is built. onDestroy also persists it through AppManager.
     */
    private long mResumePosition;
    private int mResumeWindow;
    private SimpleExoPlayer player;

    /**
     * Bundle keys shared by onSaveInstanceState and the restore block in onCreate.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    /**
     * Read by onResume to put the player view back into the fullscreen dialog after a pause, and
     * by the flashing toast to choose which height to use.
     */
    private boolean mExoPlayerFullscreen = false;

    /**
     * No player is created here. Setup runs in this order: secure flag and layout, watermark
     * toast, views and listeners, device check, then the online data source factory. The first
     * player is built in onResume, which runs after this method.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        // FLAG_SECURE keeps the window content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        /* set content view after above three lines */
        setContentView(R.layout.exo_player);
        context = this;
        // Passing a null parent is enough because the view is handed straight to the toast instead
        // of being attached to the layout.
        flashingMobileNumberView = getLayoutInflater().inflate(R.layout.flashing_customtoast, null);
        flashingMobileNumber = flashingMobileNumberView.findViewById(R.id.flashingMobileNumber);
        flashingMobileNumber.setText(AppManager.getInstance(this).getProfileMobile());
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(flashingMobileNumberView);
        // The configured value is scaled to seconds here, and startFlashingNumber turns it into
        // milliseconds.
        flashingMobileNumberWaitingTime = ConfigurationDetail.getValue(AppManager.getInstance(this).getConfiguration("number_flashing_time"), 1) * 60;

        init();
        deviceVerification();
        callConfigurationAPI();
        // Only online sources use this factory (extraction result and changeTrack). The offline
        // path builds its own decrypting factory in a local variable with the same name.
        dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));

        // This runs before the first onResume, so the restored window and position are ready for
        // the seek that follows the first prepare.
        if (savedInstanceState != null) {
            mResumeWindow = savedInstanceState.getInt(STATE_RESUME_WINDOW);
            mResumePosition = savedInstanceState.getLong(STATE_RESUME_POSITION);
            mExoPlayerFullscreen = savedInstanceState.getBoolean(STATE_PLAYER_FULLSCREEN);
        }

    }

    /**
     * Reads the retry counters from the intent, wires every button, and schedules the first
     * watermark flash with a 5 s delay.
     */
    private void init() {
        attemptToReload = getIntent().getIntExtra("attemptToReload", 1);
        offlineAttemptToReload = getIntent().getIntExtra("offlineAttemptToReload", 1);
        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The database record is read again on each click, so a download started elsewhere
                // since the screen opened is still noticed.
                VideoModel videoModel = DbManager.getInstance(context).getVideoDetails(getIntent().getStringExtra("videoId"));
                if (videoModel == null) {
                    // While extraction is still running, videoStreamURL is null and the click only
                    // asks the user to wait.
                    if (ObjectUtil.notNull(videoStreamURL)) {
                        // Allows a new download only while fewer than 5 entries are in the queue.
                        // With 4 queued the click proceeds; with 5 it shows the limit message.
                        if (DownloadRequestQueue.getInstance().getInQueList().size() < 5) {
                            // With one quality there is nothing to choose, so the current stream
                            // URL is handed over at once. Otherwise a dialog lists every quality.
                            if (videoUrlList.size() == 1) {
                                final Intent intent = new Intent(ExoPlayerActivity.this, DownloadsTabViewActivity.class);
                                // Clear activities above the downloads screen
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("videoStreamURL", videoStreamURL);
                                intent.putExtra("downloadType", "VIDEO");
                                intent.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                                intent.putExtra("videoId", getIntent().getStringExtra("videoId"));
                                intent.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                                startActivity(intent);
                            } else {
                                // The labels are built in list order, so the dialog's `which`
                                // index points straight at the matching videoUrlList entry.
                                String array[] = new String[videoUrlList.size()];
                                for (int i = 0; i < videoUrlList.size(); i++) {
                                    array[i] = videoUrlList.get(i).getQualityLabel();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Download Video Options").setItems(array, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        final Intent intent = new Intent(ExoPlayerActivity.this, DownloadsTabViewActivity.class);
                                        // Clear activities above the downloads screen
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Downloads the entry the user picked, which may differ
                                        // from the one currently playing.
                                        intent.putExtra("videoStreamURL", videoUrlList.get(which).getUrl());
                                        intent.putExtra("downloadType", "VIDEO");
                                        intent.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                                        intent.putExtra("videoId", getIntent().getStringExtra("videoId"));
                                        intent.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            }
                        } else {
                            showToast(getString(R.string.only_five_download_allowed_message));
                        }
                    } else {
                        showToast("Please wait a moment!");
                    }
                } else {
                    // A state of "0" means the download is still running and "1" means it has
                    // finished. Any other value makes the click do nothing.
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
            public void onClick(final View v) {
            }
        });
        // Title text comes from the "videoTitle" extra, the same extra forwarded to the downloads
        // screen.
        videoTitle = findViewById(R.id.videoTitle);
        progressBar = findViewById(R.id.progressBar);
        relativeExitApp = findViewById(R.id.relativeExitApp);
        videoTitle.setText(getIntent().getStringExtra("videoTitle"));
        findViewById(R.id.quality_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videoQualityDialog();
            }
        });

        findViewById(R.id.iv_playbackspeedLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                speedDialog();
            }
        });

        relativeExitApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The first flash waits 5 s. By then onResume has assigned playerView, and the delayed
        // task reads its height.
        startFlashingNumberAnimation(true);
    }

    /**
     * True until the first player load has applied the position stored by AppManager. It is then
     * cleared so later rebuilds in onResume use the in-memory position.
     */
    private boolean autoResumeLastLeft = true;

    /**
     * Maps the dialog index to a speed, e.g. picking "1.25" gives index 2 and 1.25f. Speed is
     * applied only on API 23 and above; on older devices the choice just closes the dialog.
     */
    private void speedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Speed")
                .setItems(new String[]{"0.5", "Normal", "1.25", "1.5", "2.0"}, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PlaybackParams playbackParams = new PlaybackParams();
                            // The starting value is always replaced, because every index the
                            // five-item dialog can return has its own case.
                            float speed = 0.5f;
                            switch (which) {
                                case 0:
                                    speed = 0.5f;
                                    break;
                                case 1:
                                    speed = 1f;
                                    break;
                                case 2:
                                    speed = 1.25f;
                                    break;
                                case 3:
                                    speed = 1.5f;
                                    break;
                                case 4:
                                    speed = 2f;
                                    break;
                            }
                            playbackParams.setSpeed(speed);
                            player.setPlaybackParams(playbackParams);
                        }
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Lists the extracted qualities in list order, so the tapped index selects the URL passed to
     * changeTrack.
     */
    public void videoQualityDialog() {
        if (videoUrlList.size() == 0) {
            showToast("No track available");
        } else {
            String array[] = new String[videoUrlList.size()];
            for (int i = 0; i < videoUrlList.size(); i++) {
                array[i] = videoUrlList.get(i).getQualityLabel();
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Video Quality")
                    .setItems(array, new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            changeTrack(videoUrlList.get(which).getUrl());
                            dialog.dismiss();
                        }
                    });
            builder.show();
        }
    }

    /**
     * Stores the URL first so a later download uses the chosen quality. The position is read
     * before prepare because prepare restarts the new source at zero. seekTo afterwards continues
     * at the same point, e.g. 42000 ms into the old stream becomes 42000 ms into the new one. A
     * null URL is still stored, but nothing is reloaded.
     */
    public void changeTrack(String url) {
        this.videoStreamURL = url;
        long currentPosition = player.getCurrentPosition();
        if (ObjectUtil.notNull(url)) {
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            MediaSource videoSource = new ExtractorMediaSource(Uri.parse(url), dataSourceFactory,
                    extractorsFactory, null, null);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            player.seekTo(currentPosition);
        }
    }

    /**
     * Saves the fields that onPause last filled, plus the fullscreen flag, so a recreated activity
     * can resume in place and restore its mode.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayerView playerView;

    /**
     * Pressing back in the fullscreen dialog first moves the player view back into the activity,
     * then lets the dialog's own back handling run.
     */
    private void initFullscreenDialog() {

        mFullScreenDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            public void onBackPressed() {
                if (mExoPlayerFullscreen)
                    closeFullscreenDialog();
                super.onBackPressed();
            }
        };
    }


    /**
     * playerView must be removed from its current parent before it is added to the dialog, because
     * a view with a parent cannot be added elsewhere. The dialog has its own window, so
     * FLAG_SECURE is set on it as well. The watermark is moved at once because the visible area
     * has changed.
     */
    private void openFullscreenDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        mFullScreenDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
        startFlashingNumberAnimation(false);
    }

    /**
     * Reverses openFullscreenDialog: portrait orientation, view moved back into main_media_frame,
     * icon switched to expand, and an immediate new watermark position for the smaller area.
     */
    private void closeFullscreenDialog() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((FrameLayout) findViewById(R.id.main_media_frame)).addView(playerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_expand));
        startFlashingNumberAnimation(false);
    }

    /**
     * A single button toggles between the two modes, using mExoPlayerFullscreen to decide which
     * way to go.
     */
    private void initFullscreenButton() {
        mFullScreenIcon = findViewById(R.id.exo_fullscreen_icon);
        mFullScreenButton = findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!mExoPlayerFullscreen)
                    openFullscreenDialog();
                else
                    closeFullscreenDialog();
            }
        });
    }

    /**
     * Plays the downloaded file through a data source that decrypts it with the cipher, key and IV
     * from CryptoManager. No quality list exists in this mode. Any exception during setup only
     * prints the stack trace and shows a toast.
     */
    private void initExoPlayerOffline(File sourceFile) {
        try {
            isVideoOnline = false;
            DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
            TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            LoadControl loadControl = new DefaultLoadControl();
            // A new player is created on each call; the previous one was released in onPause.
            player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
            playerView.setPlayer(player);
            player.setPlayWhenReady(true);
            player.addListener(new PlayerEventListener());
            playerView.setFastForwardIncrementMs(10000);
            playerView.setRewindIncrementMs(10000);
            videoUrlList = new ArrayList<>();
            // On the first build the AppManager value replaces mResumePosition. On later builds
            // the value captured in onPause is kept.
            if (autoResumeLastLeft) {
                mResumePosition = new AppManager(context).getSeekTo(getIntent().getStringExtra("videoId"));
                // This is cleared after the first load so that rebuilds in onResume do not jump
                // back to the stored position.
                autoResumeLastLeft = false;
            }
            // This local factory shadows the field, so online track changes keep using the plain
            // factory.
            DataSource.Factory dataSourceFactory = new EncryptedFileDataSourceFactory(CryptoManager
                    .getInstance(context).getDecryptCipher(),
                    CryptoManager.getInstance(context).getSecretKeySpec(),
                    CryptoManager.getInstance(context).getIvParameterSpec(), bandwidthMeter);
            ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            Uri mp4VideoUri = Uri.fromFile(sourceFile);
            MediaSource videoSource = new ExtractorMediaSource(mp4VideoUri, dataSourceFactory,
                    extractorsFactory, null, null);
            player.prepare(videoSource);
            player.setPlayWhenReady(true);
            // The seek comes after prepare, which starts the source at zero: the stored position
            // on the first load, the one saved in onPause on a rebuild in onResume.
            player.seekTo(mResumeWindow, mResumePosition);
        } catch (Exception e) {
            e.printStackTrace();
            showToast("Getting exception");
        }
    }

    /**
     * Builds the player but does not prepare it. Preparing waits for the extraction callback. The
     * download button stays hidden until that callback decides whether it is shown.
     */
    private void initExoPlayer() {
        isVideoOnline = true;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        LoadControl loadControl = new DefaultLoadControl();
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, loadControl);
        playerView.setPlayer(player);
        playerView.setFastForwardIncrementMs(10000);
        playerView.setRewindIncrementMs(10000);
        videoUrlList = new ArrayList<>();
        downloadButton.setVisibility(View.GONE);
        player.addListener(new PlayerEventListener());
        callNewDangExtractorV2();
    }

    /**
     * Resolves stream URLs for the un-hashed videoId without blocking. The result is ignored once
     * the activity is finishing or destroyed. An empty result is retried while attemptToReload is
     * at most 3: with a start of 1, the values 1, 2 and 3 each trigger a retry, and at 4 only the
     * toast remains.
     */
    private void callNewDangExtractorV2() {
        YoutubeExtractor youtubeExtractor = new YoutubeExtractor(this);
        youtubeExtractor.setOnAsyncTaskListener(new YoutubeExtractor.OnAsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onExtractionComplete(SparseArray<YtFile> sparseArray, final VideoMeta videoMeta) {
                if (!isFinishing() && !isDestroyed()) {
                    if (sparseArray == null || sparseArray.size() == 0) {
                        showToast("Track is empty.");
                        if (attemptToReload <= 3) {
                            attemptToReload++;
                            callNewDangExtractorV2();
                        }
                    } else {
                        // Debug logging of every returned entry's tag, height and URL, plus its
                        // Gson JSON form.
                        Log.e("onExtractionComplete", "size = " + sparseArray.size());
                        for (int i = 0; i < sparseArray.size(); i++) {
                            Log.e("onExtractionComplete", "tag = " + sparseArray.valueAt(i).getFormat().getItag() + " height = " + sparseArray.valueAt(i).getFormat().getHeight() + " url = " + sparseArray.valueAt(i).getUrl());
                            Log.e("ddd", new Gson().toJson(sparseArray.valueAt(i)));
                        }

                        // FOR VIDEO
                        if (sparseArray.get(18) != null) {
                            // Only entries stored under keys 18, 22 and 37 are turned into YTMedia
                            // items. The label is the format height followed by "p", e.g. a height
                            // of 720 gives "720p".
                            YTMedia ytMediaModel = new YTMedia();
                            ytMediaModel.setQualityLabel(sparseArray.get(18).getFormat().getHeight() + "p");
                            ytMediaModel.setExt(sparseArray.get(18).getFormat().getExt());
                            ytMediaModel.setHeight(sparseArray.get(18).getFormat().getHeight());
                            ytMediaModel.setUrl(sparseArray.get(18).getUrl());
                            videoUrlList.add(ytMediaModel);
                        }
                        if (sparseArray.get(22) != null) {
                            YTMedia ytMediaModel = new YTMedia();
                            ytMediaModel.setQualityLabel(sparseArray.get(22).getFormat().getHeight() + "p");
                            ytMediaModel.setExt(sparseArray.get(22).getFormat().getExt());
                            ytMediaModel.setHeight(sparseArray.get(22).getFormat().getHeight());
                            ytMediaModel.setUrl(sparseArray.get(22).getUrl());
                            videoUrlList.add(ytMediaModel);
                        }
                        if (sparseArray.get(37) != null) {
                            YTMedia ytMediaModel = new YTMedia();
                            ytMediaModel.setQualityLabel(sparseArray.get(37).getFormat().getHeight() + "p");
                            ytMediaModel.setExt(sparseArray.get(37).getFormat().getExt());
                            ytMediaModel.setHeight(sparseArray.get(37).getFormat().getHeight());
                            ytMediaModel.setUrl(sparseArray.get(37).getUrl());
                            videoUrlList.add(ytMediaModel);
                        }

                        // Sorting, view changes and player calls are posted to the UI thread,
                        // where the views and the player are used elsewhere.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // SortByHeight decides which entry ends up at index 0, and that
                                // entry is the one played.
                                Collections.sort(videoUrlList, new SortByHeight());
                                // A result with none of the three formats leaves nothing to play.
                                if (videoUrlList.isEmpty()) {
                                    showToast("Track is empty.");
                                    return;
                                }
                                // The button is hidden when the first entry's extension is "m3u8".
                                // The configuration check after it can only hide the button, so a
                                // disabled download setting always wins.
                                if (ObjectUtil.notNull(videoUrlList.get(0).getExt()) &&
                                        "m3u8".equals(videoUrlList.get(0).getExt())) {
                                    downloadButton.setVisibility(View.GONE);
                                } else {
                                    downloadButton.setVisibility(View.VISIBLE);
                                }
                                if (!(ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_video_enabled")))) {
                                    downloadButton.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < videoUrlList.size(); i++) {
                                    Log.e("FINAL URL", " height = " + videoUrlList.get(i).getQualityLabel() + " url = " + videoUrlList.get(i).getUrl());
                                }
                                // Setting videoStreamURL here is what lets the download click
                                // proceed.
                                videoStreamURL = videoUrlList.get(0).getUrl();
                                ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
                                MediaSource videoSource = new ExtractorMediaSource(Uri.parse(videoStreamURL), dataSourceFactory,
                                        extractorsFactory, null, null);
                                player.prepare(videoSource);
                                player.setPlayWhenReady(true);
                                // Seeks come after prepare, which starts the new source at zero.
                                boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
                                // The window seek restores the point saved in onPause after a
                                // rebuild. On the first load, the AppManager seek below runs after
                                // it and wins.
                                if (haveResumePosition) {
                                    player.seekTo(mResumeWindow, mResumePosition);
                                }
                                if (autoResumeLastLeft) {
                                    player.seekTo(new AppManager(context).getSeekTo(getIntent().getStringExtra("videoId")));
                                    autoResumeLastLeft = false;
                                }
                            }
                        });
                    }
                }
            }
        });
        // Extraction is started with HashingManager.getUnHashed applied to the "videoId" extra.
        // The listener above must be set before this call.
        youtubeExtractor.start(HashingManager.getUnHashed(getIntent().getStringExtra("videoId")));
    }

    private void canNotPlay() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), "Can't play this video", Toast.LENGTH_LONG).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getIntent().putExtra("attemptToReload", attemptToReload);
                        startActivity(getIntent());
                        finish();
                    }
                }, 2000);
            }
        });
    }

    /**
     * Runs on every return to the screen and builds a new player each time. No record, or state
     * "0", streams online. State "1" with the file present plays offline. State "1" with the file
     * gone deletes the record and streams online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // View lookups and the dialog and button setup happen only once, because onResume repeats
        // and playerView is then already set.
        if (playerView == null) {
            playerView = findViewById(R.id.exoplayer);
            initFullscreenDialog();
            initFullscreenButton();
        }

        VideoModel videoModel = DbManager.getInstance(context).getVideoDetails(getIntent().getStringExtra("videoId"));
        if (videoModel == null) {
            downloadButton.setText("Download");
            initExoPlayer();
        } else {
            if (videoModel.getDownloadingState().equals("0")) {
                initExoPlayer();
                downloadButton.setText("Downloading");
            } else if (videoModel.getDownloadingState().equals("1")) {
                // The file path is built from the app's external Downloads directory and the
                // videoId. It must match the path where the download was saved.
                File sourceFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + getIntent().getStringExtra("videoId") + ".doc");
                if (!sourceFile.exists()) {
                    downloadButton.setText("Download");
                    DbManager.getInstance(context).removeVideo(getIntent().getStringExtra("videoId"));
                    initExoPlayer();
                } else {
                    downloadButton.setText("Downloaded");
                    initExoPlayerOffline(sourceFile);
                }
            }
        }

        // onPause dismissed the dialog, so if fullscreen was on, the view is moved into the dialog
        // again and the dialog is reshown.
        if (mExoPlayerFullscreen) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
            mFullScreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mFullScreenIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_fullscreen_skrink));
            mFullScreenDialog.show();
        }
    }

    /**
     * Sends the device's ANDROID_ID and the stored user id to the server. Success does nothing. An
     * error message logs the user out and opens LoginActivity in a fresh task, but only while the
     * internet is connected, so a network failure leaves the user on this screen.
     */
    private void deviceVerification() {
        String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        String userId = new AppManager(this).getUserId();
        new RunApi(this).post(new UserFunction().deviceVerification(androidId, userId), false, new ApiCallback() {
            @Override public void onSuccess(final JSONObject response) {

            }

            @Override public void onErrorMessage(final Context context, final String message) {
                AppManager.getInstance(context).setLoginStatus(false);

                Intent intent = new Intent(context, LoginActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("deviceVerificationMessage", message);

                if (co.lorrefen.study.trend1.util.Util.isInternetConnected(context)) {
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * The window and position must be read before release, because the next onResume seeks with
     * them. A negative position is clamped to 0. The dialog is dismissed here and reshown by
     * onResume when mExoPlayerFullscreen is still true.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null && player != null) {
            mResumeWindow = player.getCurrentWindowIndex();
            mResumePosition = Math.max(0, player.getCurrentPosition());
            player.release();
        }
        if (mFullScreenDialog != null) {
            mFullScreenDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the last position captured in onPause, so the first load of a later visit to
        // the same video continues from there.
        new AppManager(context).setSeekTo(getIntent().getStringExtra("videoId"), mResumePosition);
        // Cancelling stops a pending onFinish from showing the toast and starting a new timer
        // after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Places the watermark toast at a random top-left offset, shows it, and starts the timer for
     * the next flash. The delayed form is used once from init; the immediate form is used by
     * fullscreen changes and by the timer.
     */
    private void startFlashingNumberAnimation(boolean setDelay) {
        if (setDelay) {
            new Handler().postDelayed(() -> {
                // A screen closed within the 5 s shows nothing and starts no timer.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                // In fullscreen the player fills the dialog, so the display height is used;
                // otherwise the embedded player view's height.
                int height = mExoPlayerFullscreen ? display.getHeight() : playerView.getHeight();
                height = (int) (height * 0.9);
                // Example: a display 1080 px wide gives 972 minus 350, which is 622, so x falls
                // between 20 and 622 inclusive. A player 600 px high gives 540, so y falls between
                // 20 and 540.
                int width = (int) (display.getWidth() * 0.9) - 350;

                Random rand = new Random();
                int min, max;

                min = 20;
                max = width;
                // nextInt of (max - min + 1) plus min gives a value from min to max inclusive.
                int x = rand.nextInt((max - min) + 1) + min;

                min = 20;
                max = height;
                int y = rand.nextInt((max - min) + 1) + min;

                toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);

                toast.show();

                // Each flash restarts the countdown, so the timer and this method call each other
                // in a loop until onDestroy cancels it.
                startFlashingNumber();
            }, 5000);
        } else {
            // Same placement as the delayed branch, but run at once. Fullscreen changes call this
            // so the toast fits the new area straight away.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            int height = mExoPlayerFullscreen ? display.getHeight() : playerView.getHeight();
            height = (int) (height * 0.9);
            int width = (int) (display.getWidth() * 0.9) - 350;

            Random rand = new Random();
            int min, max;

            min = 20;
            max = width;
            int x = rand.nextInt((max - min) + 1) + min;

            min = 20;
            max = height;
            int y = rand.nextInt((max - min) + 1) + min;

            toast.setGravity(Gravity.TOP | Gravity.LEFT, x, y);

            toast.show();

            startFlashingNumber();
        }
    }

    /**
     * Cancels any running countdown before starting a new one, so only one chain exists. Example:
     * a waiting time of 60 s gives a 60000 ms timer that ticks every second, does nothing on each
     * tick, and flashes again when it finishes.
     */
    private void startFlashingNumber() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(flashingMobileNumberWaitingTime * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                startFlashingNumberAnimation(false);
            }

        }.start();
    }

    /**
     * Only loading changes and errors are acted on; the other callbacks are empty.
     */
    private class PlayerEventListener implements ExoPlayer.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Shows the spinner while the player is loading and hides it otherwise.
            progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        /**
         * Offers up to three restarts. The counter goes 1 to 2, 2 to 3 and 3 to 4, and each time
         * it is written into the intent before the activity restarts itself. When it reaches 4,
         * the next error shows a warning and closes the screen.
         */
        @Override
        public void onPlayerError(final ExoPlaybackException error) {
            if (offlineAttemptToReload <= 3) {
                offlineAttemptToReload++;
                co.lorrefen.study.trend1.util.Util.alertDialog(context, "Ohh", "Please resume your video!", "Resume", new OkCallback() {
                    @Override
                    public void onOk() {
                        // The updated counter has to be in the intent before startActivity,
                        // because init of the new instance reads it back from that extra.
                        getIntent().putExtra("offlineAttemptToReload", offlineAttemptToReload);
                        startActivity(getIntent());
                        finish();
                    }
                });
            } else {
                co.lorrefen.study.trend1.util.Util.alertDialog(context, "Warning", "Unable to play this video, please play again!", new OkCallback() {
                    @Override
                    public void onOk() {
                        finish();
                    }
                });
            }
        }

        @Override
        public void onPositionDiscontinuity() {}

    }

}
