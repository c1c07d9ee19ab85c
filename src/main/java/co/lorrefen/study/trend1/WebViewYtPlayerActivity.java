/*
 * Plays a video whose hashed id comes in the launching intent by loading the unhashed id into an
 * embedded web player, while a background extraction gathers download streams for the same id. The
 * extraction callback fills videoUrlList and videoStreamURL. The download button reads them to
 * open DownloadsTabViewActivity, either directly or through a quality dialog. Both the button's
 * label and its click handler check the local database record kept under the hashed id. The window
 * stays on and is marked secure. A toast with the profile mobile number appears at a random spot 5
 * s after start, then at the end of each countdown and on each orientation change.
 */
package co.lorrefen.study.trend1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.players.exo.model.YTMedia;
import co.lorrefen.study.trend1.players.exo.utils.SortByHeight;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.yt.YTubePlayerView;

import com.downloader.internal.DownloadRequestQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import vn.goplay.ytbextractor.VideoMeta;
import vn.goplay.ytbextractor.YoutubeExtractor;
import co.lorrefen.study.trend1.details.dang.YtFile;

public class WebViewYtPlayerActivity extends BaseActivity {

    private RelativeLayout linearLayout;
    private RelativeLayout youtube_player_loadingOverView;
    private TextView videoTitle;
    private YTubePlayerView youtubePlayerView;
    private String videoId;
    /**
     * Starts empty so the click handler can read its size before any result arrives; each
     * extraction run, including retries, replaces it with a new list that its callback fills.
     */
    private List<YTMedia> videoUrlList = Collections.emptyList();
    private Button downloadButton;
    /**
     * Stays null until an extraction run finds at least one stream, and the download click treats
     * null as still loading; after that it holds the first entry's URL after sorting.
     */
    private String videoStreamURL;
    private View flashingMobileNumberView;
    private Toast toast;
    /**
     * Only one timer is live at a time: startFlashingNumber cancels the previous one before
     * replacing it, and onDestroy cancels the last.
     */
    private CountDownTimer countDownTimer;
    /**
     * Seconds between flashes of the number; startFlashingNumber multiplies it by 1000 for the
     * countdown.
     */
    private int flashingMobileNumberWaitingTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set orientation to portrait
        setContentView(R.layout.activity_webview_yt_player);

        // The toast view is inflated and its text set once; every later flash reuses this one
        // toast and only changes its position.
        flashingMobileNumberView = getLayoutInflater().inflate(R.layout.flashing_customtoast, null);
        TextView flashingMobileNumber = flashingMobileNumberView.findViewById(R.id.flashingMobileNumber);
        flashingMobileNumber.setText(AppManager.getInstance(this).getProfileMobile());
        toast = new Toast(getApplicationContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(flashingMobileNumberView);

        // The configured value is multiplied by 60, so a value of 1 gives 60 seconds, which
        // becomes a 60000 ms countdown.
        flashingMobileNumberWaitingTime = ConfigurationDetail.getValue(AppManager.getInstance(this).getConfiguration("number_flashing_time"), 1) * 60;

        // initUI must run first: initPlayer reads youtubePlayerView and videoId, and the
        // extraction callback changes downloadButton, all of which initUI assigns.
        initUI();
        initPlayer();
        callConfigurationAPI();
        callNewDangExtractorV2();
        // Passing true delays the first flash by 5 s; every later flash is started by the
        // countdown or by an orientation change.
        startFlashingNumberAnimation(true);
    }

    private void initUI() {
        linearLayout = findViewById(R.id.linearLayout);
        youtube_player_loadingOverView = findViewById(R.id.youtube_player_loadingOverView);
        videoTitle = findViewById(R.id.videoTitle);
        youtubePlayerView = findViewById(R.id.youtube_player_view);
        videoTitle.setText(getIntent().getStringExtra("videoTitle"));
        // videoId stays hashed here; it is unhashed only for the player and the extractor, while
        // the database and file lookups use the hashed form.
        videoId = getIntent().getStringExtra("videoId");

        downloadButton = findViewById(R.id.downloadButton);
        downloadButton.setVisibility(View.GONE);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The record is looked up by the hashed id; no record means no download of this
                // video has been started or kept.
                VideoModel videoModel = DbManager.getInstance(context).getVideoDetails(getIntent().getStringExtra("videoId"));
                if (videoModel == null) {
                    // videoStreamURL is set only once extraction finds a stream, so before that
                    // the user is asked to wait.
                    if (ObjectUtil.notNull(videoStreamURL)) {
                        // With 0 to 4 requests queued a new download is allowed; with 5 or more it
                        // is refused with a message.
                        if (DownloadRequestQueue.getInstance().getInQueList().size() < 5) {
                            // A single stream needs no choice, so videoStreamURL, which is that
                            // one entry's URL, goes straight to the downloads screen.
                            if (videoUrlList.size() == 1) {
                                Intent i = new Intent(WebViewYtPlayerActivity.this, DownloadsTabViewActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                i.putExtra("videoStreamURL", videoStreamURL);
                                i.putExtra("downloadType", "VIDEO");
                                i.putExtra("videoTitle", getIntent().getStringExtra("videoTitle"));
                                i.putExtra("videoId", getIntent().getStringExtra("videoId"));
                                i.putExtra("videoImg", getIntent().getStringExtra("videoImg"));
                                startActivity(i);
                            } else {
                                // Dialog items follow videoUrlList's sorted order, so the tapped
                                // index "which" maps back to the same entry's URL.
                                String[] qualityLabels = new String[videoUrlList.size()];
                                for (int i = 0; i < videoUrlList.size(); i++) {
                                    qualityLabels[i] = videoUrlList.get(i).getQualityLabel();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Download Video Options")
                                        .setItems(qualityLabels, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent i = new Intent(WebViewYtPlayerActivity.this, DownloadsTabViewActivity.class);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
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
                            showToast(getString(R.string.only_five_download_allowed_message));
                        }
                    } else {
                        showToast("Please wait a moment!");
                    }
                } else {
                    // State "0" means in progress and "1" means finished; any other state shows
                    // nothing.
                    if (videoModel.getDownloadingState().equals("0")) {
                        showToast("Downloading still in progress...");
                    } else if (videoModel.getDownloadingState().equals("1")) {
                        showToast("Video already downloaded");
                    }
                }
            }
        });
        youtube_player_loadingOverView.setOnClickListener(view -> showSnackBarToast(view, "Please wait a moment."));
        youtubePlayerView.setPageLoadFinishedListener(new OkCallback() {
            @Override
            public void onOk() {
                // The loading overlay stays for 2 s after the page reports it has loaded, and
                // until then its click handler asks the user to wait.
                new Handler().postDelayed(() -> youtube_player_loadingOverView.setVisibility(View.GONE), 2000);
            }
        });
    }

    private void initPlayer() {
        youtubePlayerView.setInstanseOfActivity(WebViewYtPlayerActivity.this);
        // The intent carries a hashed id; only its unhashed form is used in the embed URL.
        youtubePlayerView.loadUrl("https://www.youtube.com/embed/" + HashingManager.getUnHashed(videoId));
    }

    /**
     * Shrinks the player container to the portrait dimension, shows the action bar and locks
     * portrait. It then flashes the number at once, which also restarts the countdown.
     */
    public void setPortrait() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        linearLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.potrairtsize);
        linearLayout.requestLayout();

        try {
            // Any exception from the action bar is swallowed, so the orientation lock and the
            // flash below still run.
            if (getSupportActionBar() != null)
                getSupportActionBar().show();
        } catch (Exception ignored) {
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        startFlashingNumberAnimation(false);
    }

    /**
     * Hides the action bar, locks landscape and stretches the container to its parent's height,
     * then flashes the number and restarts the countdown.
     */
    public void setLandscape() {
        try {
            if (getSupportActionBar() != null)
                getSupportActionBar().hide();
        } catch (Exception ignored) {
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        linearLayout.getLayoutParams().height = RelativeLayout.LayoutParams.MATCH_PARENT;
        linearLayout.requestLayout();
        startFlashingNumberAnimation(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The orientation is read from the activity's current resources rather than newConfig.
        // Orientations other than landscape or portrait change nothing.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setLandscape();
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPortrait();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (youtubePlayerView != null) {
            youtubePlayerView.loadUrl("");
        }
        // Cancelling here stops onFinish from showing the toast and starting another countdown
        // once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Asks the extractor for the streams of the unhashed id. The listener keeps up to three
     * formats, takes the first one after sorting as the default download URL and decides whether
     * the download button shows. An empty result starts another run, up to the retry limit.
     */
    private void callNewDangExtractorV2() {
        videoUrlList = new ArrayList<>();
        YoutubeExtractor youtubeExtractor = new YoutubeExtractor(this);
        youtubeExtractor.setOnAsyncTaskListener(new YoutubeExtractor.OnAsyncTaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onExtractionComplete(SparseArray<YtFile> ytFiles, VideoMeta videoMeta) {
                // A result that arrives after the screen has closed is dropped.
                if (isFinishing() || isDestroyed()) {
                } else {
                    if (ytFiles == null || ytFiles.size() == 0) {
                        // attemptToReload starts at 1 and is never reset, so empty results trigger
                        // retries at counts 1, 2 and 3. That makes at most four extraction runs; a
                        // fourth empty result just returns.
                        if (attemptToReload <= 3) {
                            attemptToReload = attemptToReload + 1;
                            callNewDangExtractorV2();
                        }
                        return;
                    }

                    // Only the entries under keys 18, 22 and 37 are collected. Each becomes a
                    // YTMedia whose label is its height plus "p", so a height of 720 gives "720p".
                    if (ytFiles.get(18) != null) {
                        YTMedia ytMedia = new YTMedia();
                        ytMedia.setQualityLabel(ytFiles.get(18).getFormat().getHeight() + "p");
                        ytMedia.setExt(ytFiles.get(18).getFormat().getExt());
                        ytMedia.setHeight(ytFiles.get(18).getFormat().getHeight());
                        ytMedia.setUrl(ytFiles.get(18).getUrl());
                        videoUrlList.add(ytMedia);
                    }

                    if (ytFiles.get(22) != null) {
                        YTMedia ytMedia = new YTMedia();
                        ytMedia.setQualityLabel(ytFiles.get(22).getFormat().getHeight() + "p");
                        ytMedia.setExt(ytFiles.get(22).getFormat().getExt());
                        ytMedia.setHeight(ytFiles.get(22).getFormat().getHeight());
                        ytMedia.setUrl(ytFiles.get(22).getUrl());
                        videoUrlList.add(ytMedia);
                    }

                    if (ytFiles.get(37) != null) {
                        YTMedia ytMedia = new YTMedia();
                        ytMedia.setQualityLabel(ytFiles.get(37).getFormat().getHeight() + "p");
                        ytMedia.setExt(ytFiles.get(37).getFormat().getExt());
                        ytMedia.setHeight(ytFiles.get(37).getFormat().getHeight());
                        ytMedia.setUrl(ytFiles.get(37).getUrl());
                        videoUrlList.add(ytMedia);
                    }

                    // The sort and all view changes run on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Collections.sort(videoUrlList, new SortByHeight());
                            // With none of the three formats there is nothing to offer for download.
                            if (videoUrlList.isEmpty()) {
                                return;
                            }
                            // The first entry's extension decides visibility: "m3u8" hides the
                            // button, and anything else shows it.
                            if (ObjectUtil.notNull(videoUrlList.get(0).getExt()) && "m3u8".equals(videoUrlList.get(0).getExt())) {
                                downloadButton.setVisibility(View.GONE);
                            } else {
                                downloadButton.setVisibility(View.VISIBLE);
                            }

                            // The download_video_enabled setting overrides the choice above and
                            // hides the button whatever the stream type.
                            if (!ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_video_enabled"))) {
                                downloadButton.setVisibility(View.GONE);
                            }

                            // This first sorted entry is the URL used when only one option exists.
                            videoStreamURL = videoUrlList.get(0).getUrl();
                        }
                    });
                }
            }
        });

        youtubeExtractor.start(HashingManager.getUnHashed(getIntent().getStringExtra("videoId")));
    }

    /**
     * Counts extraction runs for the retry check in onExtractionComplete.
     */
    int attemptToReload = 1;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the label follows downloads that finished or
        // files that were deleted while the user was away.
        VideoModel videoModel = DbManager.getInstance(context).getVideoDetails(getIntent().getStringExtra("videoId"));
        if (videoModel == null) {
            downloadButton.setText("Download");
        } else {
            if (videoModel.getDownloadingState().equals("0")) {
                downloadButton.setText("Downloading");
            } else if (videoModel.getDownloadingState().equals("1")) {
                // A finished download is expected at Downloads/.LocalStoreV19/<hashed id>.doc
                // under the app's external files. If that file is gone, the record is removed so
                // the video can be downloaded again.
                File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                        + "/.LocalStoreV19/" + getIntent().getStringExtra("videoId") + ".doc");
                if (!file.exists()) {
                    downloadButton.setText("Download");
                    DbManager.getInstance(context).removeVideo(getIntent().getStringExtra("videoId"));
                } else {
                    downloadButton.setText("Downloaded");
                }
            }
        }
    }

    /**
     * Both branches do the same work; the delayed one first waits 5 s. Each places the shared
     * toast at a random point and restarts the countdown, so every flash schedules the next one.
     */
    private void startFlashingNumberAnimation(boolean hasFirstTimeDelay) {
        if (hasFirstTimeDelay) {
            new Handler().postDelayed(() -> {
                // A screen closed within the 5 s shows nothing and starts no timer.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
                int screenWidth;
                int screenHeight;
                // In landscape the full display height bounds the vertical position; in portrait
                // the potrairtsize2 dimension bounds it instead.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    screenHeight = display.getHeight();
                } else {
                    screenHeight = getResources().getDimensionPixelSize(R.dimen.potrairtsize2);
                }
                screenHeight = (int) (screenHeight * 0.9);
                // Both ranges are cut to 90%, and the width also loses 350 px. For example, a 1080
                // px wide display gives 1080 * 0.9 - 350 = 622.
                screenWidth = (int) (display.getWidth() * 0.9) - 350;
                Random rand = new Random();
                // nextInt(max - 20 + 1) + 20 yields 20 to max inclusive, so the 622 example puts
                // xPos in 20..622; this needs max to be at least 20.
                int xPos = rand.nextInt(screenWidth - 20 + 1) + 20;
                int yPos = rand.nextInt(screenHeight - 20 + 1) + 20;
                toast.setGravity(Gravity.TOP | Gravity.LEFT, xPos, yPos);
                toast.show();
                startFlashingNumber();
            }, 5000);
        } else {
            // Same placement as the delayed branch, run at once; orientation changes and the
            // countdown's end use this path.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            int screenWidth;
            int screenHeight;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                screenHeight = display.getHeight();
            } else {
                screenHeight = getResources().getDimensionPixelSize(R.dimen.potrairtsize2);
            }
            screenHeight = (int) (screenHeight * 0.9);
            screenWidth = (int) (display.getWidth() * 0.9) - 350;
            Random rand = new Random();
            int xPos = rand.nextInt(screenWidth - 20 + 1) + 20;
            int yPos = rand.nextInt(screenHeight - 20 + 1) + 20;
            toast.setGravity(Gravity.TOP | Gravity.LEFT, xPos, yPos);
            toast.show();
            startFlashingNumber();
        }
    }

    /**
     * Replaces any running countdown with one lasting flashingMobileNumberWaitingTime seconds,
     * e.g. 60 s becomes 60000 ms with 1 s ticks that do nothing. onFinish flashes the number
     * again, which starts the next countdown, so the cycle repeats until it is cancelled.
     */
    private void startFlashingNumber() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer((flashingMobileNumberWaitingTime * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                startFlashingNumberAnimation(false);
            }
        }.start();
    }
}
