/*
 * Runs the app's home screen: it builds a banner carousel and a horizontal course strip from
 * server responses, sends each tile tap to another screen or an external view intent, and handles
 * QR scanning and runtime permissions. onCreate wires the views and starts the banner request
 * before asking the parent for configuration; the remaining network work sits in the
 * configurationUpdated override. That work syncs the push id, checks the device after a login, and
 * prunes downloaded videos and PDFs that the server no longer lists as active. The banner callback
 * and a Timer share totalBanners and currentPage to auto-advance the carousel, and onDestroy
 * cancels that Timer.
 */
package co.lorrefen.study.trend1;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import co.lorrefen.study.trend1.adapter.AllCoursesAdapter;
import co.lorrefen.study.trend1.adapter.SlidingViewPageAdapter;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.EncryptUtil;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.onesignal.OneSignal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The switch in onClick compares against R.id values, which the lint check flags when resource ids
 * are not compile-time constants.
 */
@SuppressLint("NonConstantResourceId")
public class DashboardActivity extends MenuActivity implements View.OnClickListener {
    /**
     * Request code for the camera permission prompt; onRequestPermissionsResult matches on it.
     */
    public static final int CAMERA_ACCESS_REQUEST_CODE = 4;

    /**
     * Request code for the notification permission prompt; onRequestPermissionsResult uses a grant
     * to re-send the push id.
     */
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 112;

    ViewPager2 viewPager;
    ShimmerFrameLayout shimmer_sliding_view_container;
    RecyclerView latestCourseRecyclerView;
    LinearLayoutManager linearLayoutManager;
    ShimmerFrameLayout latestCourseShimmerContainer;
    /**
     * Set from the banner array length in the banner callback; the carousel Runnable reads it to
     * know when to wrap.
     */
    int totalBanners = 0;
    /**
     * Index of the next page the auto-swipe shows. It is incremented after each use and reset to 0
     * once it reaches totalBanners.
     */
    int currentPage = 0;
    /**
     * Moves the carousel on; cancelled when this screen is destroyed.
     */
    Timer swipeTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_dashboard);

        RelativeLayout videoButton = findViewById(R.id.videoButton);
        RelativeLayout pdfButton = findViewById(R.id.pdfButton);
        RelativeLayout doubtButton = findViewById(R.id.doubtButton);
        RelativeLayout offerButton = findViewById(R.id.offerButton);
        RelativeLayout scanQReButton = findViewById(R.id.scanQReButton);

        LinearLayout myCoursesButton = findViewById(R.id.myCoursesButton);
        LinearLayout liveClassButton = findViewById(R.id.liveClassButton);
        LinearLayout allCoursesButton = findViewById(R.id.allCoursesButton);
        LinearLayout booksButton = findViewById(R.id.booksButton);
        LinearLayout topCoursesButton = findViewById(R.id.topCoursesButton);
        LinearLayout testButton = findViewById(R.id.testButton);

        latestCourseRecyclerView = findViewById(R.id.latestCourseRecyclerView);
        // The course strip scrolls sideways; the adapter observer in latestCourse scrolls this
        // manager back to position 0.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        latestCourseRecyclerView.setLayoutManager(linearLayoutManager);

        viewPager = findViewById(R.id.viewPager);

        // Keeps up to three pages on each side built, so neighbours are ready while they peek in
        // from the edges.
        viewPager.setOffscreenPageLimit(3);
        // Clipping is turned off so the neighbouring pages can draw in the padding beside the
        // current page.
        viewPager.setClipToPadding(false);
        viewPager.setClipChildren(false);
        // Child 0 of a ViewPager2 is its internal RecyclerView; the overscroll glow is turned off
        // there, because the pager itself does not draw it.
        viewPager.getChildAt(0).setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        CompositePageTransformer compositePageTransformer = new CompositePageTransformer();
        // Adds a 40-pixel gap between pages. MarginPageTransformer takes pixels, not dp.
        compositePageTransformer.addTransformer(new MarginPageTransformer(40));
        compositePageTransformer.addTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // r is 1 for the centred page and falls to 0 one page away. The vertical scale
                // runs from 1.0 down to 0.85, so position 0.5 gives 0.925.
                float r = 1 - Math.abs(position);
                page.setScaleY(0.85f + r * 0.15f);
            }
        });
        viewPager.setPageTransformer(compositePageTransformer);

        videoButton.setOnClickListener(this);
        pdfButton.setOnClickListener(this);
        doubtButton.setOnClickListener(this);
        offerButton.setOnClickListener(this);
        scanQReButton.setOnClickListener(this);
        myCoursesButton.setOnClickListener(this);
        liveClassButton.setOnClickListener(this);
        allCoursesButton.setOnClickListener(this);
        booksButton.setOnClickListener(this);
        topCoursesButton.setOnClickListener(this);
        testButton.setOnClickListener(this);


        // The banner request starts here, before the configuration call. The carousel does not
        // wait for configuration.
        sliding();
        callConfigurationAPI();
    }

    @Override
    public void configurationUpdated() {
        // Each step below starts its own request or check. removeExpiredFiles reads both download
        // lists from the database at once, before deleteOldFiles can clear those tables.
        createMenu();
        updateFcmIdInServer();
        latestCourse();
        deviceVerification();
        removeExpiredFiles();
        deleteOldFiles();

        // SDK_INT above S_V2 means API 33 or later, where POST_NOTIFICATIONS must be granted at
        // runtime. On older devices no prompt is made.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                getNotificationPermission();
            }
        }
    }

    /**
     * If the .LocalStoreV18 download directory exists, the user is warned, the directory is
     * deleted, and every PDF and video row is cleared. Current downloads live under
     * .LocalStoreV19, which this method leaves alone.
     */
    private void deleteOldFiles() {
        File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV18");

        if (readFile.isDirectory()) {
            // The warning dialog is shown before the deletion, and nothing is awaited. The wipe
            // and the table clears run at once, whatever the user does with the dialog.
            Util.alertDialog(context, "Warnings", "We are upgrading security, so your downloaded video and PDF will be removed, please download again and enjoy!");
            EncryptUtil.deleteDirectory(readFile);
            DbManager.getInstance(context).clearPdfData();
            DbManager.getInstance(context).clearVideoData();
        }
    }

    /**
     * Sends the ids of every downloaded video and PDF to the server. Any local item missing from
     * the server's active lists loses its database row and its file under .LocalStoreV19 (id plus
     * ".doc"). The user then gets a dialog listing what was removed. If the request fails, every
     * listed item is removed.
     */
    private void removeExpiredFiles() {
        List<VideoModel> videoList = new ArrayList<>();
        List<PDFModel> pdfList = new ArrayList<>();

        List<VideoModel> videoListToBeDelete = new ArrayList<>();
        List<PDFModel> pdfListToBeDelete = new ArrayList<>();

        // Video ids are stored hashed and unhashed before sending. PDF ids below are sent as
        // stored.
        videoList = DbManager.getInstance(context).getAllVideos();
        String videoIds = "";
        if (videoList != null && videoList.size() > 0) {
            for (VideoModel videoModel : videoList) {
                // The separator is added only once videoIds already holds an id. Wrapping the
                // result in quotes then turns two ids a and b into 'a','b'.
                if (ObjectUtil.notNull(videoIds)) {
                    videoIds += "','";
                }
                videoIds += HashingManager.getUnHashed(videoModel.getVideoId());
            }
            videoIds = "'" + videoIds + "'";
        }

        pdfList = DbManager.getInstance(context).getAllPdfs();

        String pdfIds = "";
        if (pdfList != null && pdfList.size() > 0) {
            for (PDFModel pdfModel : pdfList) {
                if (ObjectUtil.notNull(pdfIds)) {
                    pdfIds += "','";
                }
                pdfIds += pdfModel.getVideoId();
            }
            pdfIds = "'" + pdfIds + "'";
        }

        // The request is skipped when neither list produced any ids.
        if (ObjectUtil.notNull(videoIds) || ObjectUtil.notNull(pdfIds)) {
            // Effectively final copies, because the anonymous callback below cannot capture the
            // reassigned locals.
            List<VideoModel> finalVideoList = videoList;
            List<PDFModel> finalPdfList = pdfList;
            new RunApi(context).post(new UserFunction().removeExpiredFiles(new AppManager(this).getUserId(), videoIds, pdfIds), false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Each local video is kept only if some entry in activeVideos matches it.
                        // This is a nested scan, so cost grows with local count times server
                        // count.
                        JSONArray jsonVideoArray = jsonObject.getJSONArray("activeVideos");
                        for (VideoModel videoModel : finalVideoList) {
                            boolean isFoundLocal = false;
                            for (int i = 0; i < jsonVideoArray.length(); i++) {
                                // The server returns raw links. Each link is hashed so it can be
                                // compared with the hashed id stored locally.
                                String videoId = HashingManager.getHashed(((JSONObject) jsonVideoArray.get(i)).getString("videoLink"));
                                if (ObjectUtil.notNull(videoId) && videoId.equals(videoModel.getVideoId())) {
                                    isFoundLocal = true;
                                    break;
                                }
                            }
                            if (!isFoundLocal) {
                                videoListToBeDelete.add(videoModel);
                                // The database row is removed before the file. The file is deleted
                                // only if it exists, so a missing file is not an error.
                                DbManager.getInstance(context).removeVideo(videoModel.getVideoId());
                                File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + videoModel.getVideoId() + ".doc");
                                if (readFile.exists()) {
                                    readFile.delete();
                                }
                            }
                        }

                        JSONArray jsonPDFArray = jsonObject.getJSONArray("activePDFs");
                        for (PDFModel pdfModel : finalPdfList) {
                            boolean isFoundLocal = false;
                            for (int i = 0; i < jsonPDFArray.length(); i++) {
                                // PDFs are matched on the raw pdfFile value against the id stored
                                // in the PDF model's videoId field; no hashing is applied.
                                String pdfFile = ((JSONObject) jsonPDFArray.get(i)).getString("pdfFile");
                                if (ObjectUtil.notNull(pdfFile) && pdfFile.equals(pdfModel.getVideoId())) {
                                    isFoundLocal = true;
                                    break;
                                }
                            }
                            if (!isFoundLocal) {
                                pdfListToBeDelete.add(pdfModel);
                                DbManager.getInstance(context).removePdf(pdfModel.getVideoId());
                                File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + pdfModel.getVideoId() + ".doc");
                                if (readFile.exists()) {
                                    readFile.delete();
                                }
                            }
                        }

                        // The dialog appears only when at least one item was removed during this
                        // response.
                        if (videoListToBeDelete.size() > 0 || pdfListToBeDelete.size() > 0) {
                            Dialog dialog = new Dialog(context);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog.setContentView(R.layout.dialog_content_expired);

                            LinearLayout videoMainContentLayout = dialog.findViewById(R.id.videoMainContentLayout);
                            LinearLayout pdfMainContentLayout = dialog.findViewById(R.id.pdfMainContentLayout);
                            LinearLayout videoContentLayout = dialog.findViewById(R.id.videoContentLayout);
                            LinearLayout pdfContentLayout = dialog.findViewById(R.id.pdfContentLayout);

                            // Both sections start hidden. Each is shown only when its list of
                            // removed items is non-empty, so a dialog for PDFs alone shows no
                            // video header.
                            videoMainContentLayout.setVisibility(View.GONE);
                            pdfMainContentLayout.setVisibility(View.GONE);

                            LayoutInflater layoutInflater = LayoutInflater.from(DashboardActivity.this);

                            if (videoListToBeDelete.size() > 0) {
                                videoMainContentLayout.setVisibility(View.VISIBLE);
                                for (VideoModel videoModel : videoListToBeDelete) {
                                    View listItem = layoutInflater.inflate(R.layout.item_pdf_expired, null, false);
                                    TextView textView = listItem.findViewById(R.id.pdfNameTextView);
                                    ImageView imageView = listItem.findViewById(R.id.imageView);
                                    textView.setText(videoModel.getVideoTitle());
                                    // Video rows reuse the PDF row layout and swap in a video
                                    // icon. PDF rows keep the layout's own image.
                                    imageView.setBackgroundResource(R.drawable.ic_video);
                                    videoContentLayout.addView(listItem);
                                }
                            }

                            if (pdfListToBeDelete.size() > 0) {
                                pdfMainContentLayout.setVisibility(View.VISIBLE);
                                for (PDFModel pdfModel : pdfListToBeDelete) {
                                    View listItem = layoutInflater.inflate(R.layout.item_pdf_expired, null, false);
                                    TextView textView = listItem.findViewById(R.id.pdfNameTextView);
                                    textView.setText(pdfModel.getVideoTitle());
                                    pdfContentLayout.addView(listItem);
                                }
                            }

                            dialog.findViewById(R.id.viewDownloadButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View widget) {
                                    Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                                    // CLEAR_TOP reuses an existing downloads screen in the task
                                    // instead of stacking a second one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });

                            dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(final View widget) {
                                    dialog.dismiss();
                                }
                            });

                            dialog.show();

                            // The 10 ms delay lets the dialog lay out first, so getHeight returns
                            // a real value. That height is then cut to 60%, so 1000 px becomes 600
                            // px.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.rootVoew);

                                    int height = imageContainerRelativeLayout.getHeight();
                                    int ratioHeight = (int) (height * 0.60);

                                    ViewGroup.LayoutParams layoutParams = imageContainerRelativeLayout.getLayoutParams();
                                    layoutParams.height = ratioHeight;
                                    imageContainerRelativeLayout.setLayoutParams(layoutParams);
                                }
                            }, 10);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String errorMessage) {
                    // On a failed request every listed video and PDF is removed, in the database
                    // and on disk, just as if the server had reported none as active. No dialog is
                    // shown on this path.
                    for (VideoModel videoModel : finalVideoList) {
                        DbManager.getInstance(context).removeVideo(videoModel.getVideoId());
                        File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + videoModel.getVideoId() + ".doc");
                        if (readFile.exists()) {
                            readFile.delete();
                        }
                    }

                    for (PDFModel pdfModel : finalPdfList) {
                        DbManager.getInstance(context).removePdf(pdfModel.getVideoId());
                        File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + pdfModel.getVideoId() + ".doc");
                        if (readFile.exists()) {
                            readFile.delete();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Most cases build an intent but start it only when Util reports a connection.
        // allCoursesButton opens its screen without that check. pdfButton and booksButton open the
        // same activity.
        switch (view.getId()) {
            case R.id.videoButton:
                Intent freeVideoIntent = new Intent(context, FreeVideoActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(freeVideoIntent);
                }
                break;

            case R.id.doubtButton:
                Intent doubtIntent = new Intent(Intent.ACTION_VIEW);
                doubtIntent.setData(Uri.parse("https://t.me/example_group"));
                if (Util.isInternetConnected(context)) {
                    startActivity(doubtIntent);
                }
                break;

            case R.id.offerButton:
                Intent offerIntent = new Intent(Intent.ACTION_VIEW);
                offerIntent.setData(Uri.parse("https://offers.example/"));
                if (Util.isInternetConnected(context)) {
                    startActivity(offerIntent);
                }
                break;

            case R.id.scanQReButton:
                // Without the camera permission the tap only triggers the prompt and returns. The
                // user must tap again after granting, because the permission result only shows a
                // toast.
                if (!hasCameraPermission()) {
                    requestCameraPermission();
                    return;
                }

                if (isCameraAvailable()) {
                    // IntentIntegrator launches the scanner activity. Its result comes back
                    // through onActivityResult under IntentIntegrator.REQUEST_CODE.
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                    integrator.setPrompt("Scan a QR Code");
                    // Camera 0 is requested directly. isCameraAvailable is what decides whether a
                    // scan is attempted at all.
                    integrator.setCameraId(0);
                    integrator.setBeepEnabled(true);
                    integrator.setOrientationLocked(true);
                    integrator.initiateScan();
                } else {
                    Toast.makeText(this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.myCoursesButton:
                Intent myCoursesIntent = new Intent(context, MyCoursesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(myCoursesIntent);
                }
                break;

            case R.id.liveClassButton:
                Intent liveClassIntent = new Intent(context, LiveClassActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(liveClassIntent);
                }
                break;

            case R.id.allCoursesButton:
                Intent allCoursesIntent = new Intent(context, AllCoursesActivity.class);
                startActivity(allCoursesIntent);
                break;

            case R.id.booksButton:
                Intent booksIntent = new Intent(context, EBookSeriesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(booksIntent);
                }
                break;

            case R.id.topCoursesButton:
                Intent topCoursesIntent = new Intent(context, TopCoursesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(topCoursesIntent);
                }
                break;

            case R.id.testButton:
                Intent testSeriesIntent = new Intent(context, TestSeriesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(testSeriesIntent);
                }
                break;

            case R.id.pdfButton:
                Intent pdfIntent = new Intent(context, EBookSeriesActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(pdfIntent);
                }
                break;
        }
    }

    /**
     * FEATURE_CAMERA reports a back-facing camera, which is why the toast in onClick mentions the
     * rear camera.
     */
    public boolean isCameraAvailable() {
        // whether this device has a camera
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Sizes the banner container to the screen, shows a shimmer, and fills the carousel from the
     * banner response. It also starts the auto-swipe Timer when at least one banner arrives.
     */
    private void sliding() {
        RelativeLayout slidingContainerRelativeLayout = (RelativeLayout) findViewById(R.id.slidingContainerRelativeLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The container is the display width minus 80 dp, at a 16:9 ratio. If the display is 1080
        // px and 80 dp converts to 220 px, the width is 860 and the height is 483.
        int width = (int) (display.getWidth() - Util.convertDpToPx(context, 80));
        int ratioHeight = (int) (width * 0.5625);

        ViewGroup.LayoutParams layoutParams = slidingContainerRelativeLayout.getLayoutParams();
        layoutParams.height = ratioHeight;
        slidingContainerRelativeLayout.setLayoutParams(layoutParams);

        shimmer_sliding_view_container = findViewById(R.id.shimmer_sliding_view_container);
        shimmer_sliding_view_container.startShimmer();

        new RunApi(context).post(new UserFunction().banner(new AppManager(this).getUserId()), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("banner");
                    // An empty or missing array leaves the pager without an adapter and starts no
                    // timer.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        totalBanners = jsonArray.length();
                        viewPager.setAdapter(new SlidingViewPageAdapter(DashboardActivity.this, (jsonArray)));

                        final TabLayout tabIndicator = findViewById(R.id.tabIndicator);

                        // The mediator makes one tab per page. Its text is blanked, so the tabs
                        // act as position dots.
                        new TabLayoutMediator(tabIndicator, viewPager,
                                (tab, position) -> {
                                    tab.setText("");
                                }
                        ).attach();

                        // The Handler posts to the thread it is created on, so page changes do not
                        // run on the Timer's own background thread.
                        final Handler handler = new Handler();
                        final Runnable update = new Runnable() {
                            public void run() {
                                // With three banners, successive ticks show pages 0, 1, 2 and then
                                // wrap to 0. The first tick, after 4 s, shows page 0, which is
                                // already on screen.
                                if (currentPage == totalBanners) {
                                    currentPage = 0;
                                }
                                viewPager.setCurrentItem(currentPage++, true);
                            }
                        };

                        // Fires every 4 s after an initial 4 s delay. Only the latest Timer is
                        // kept in swipeTimer, which onDestroy cancels.
                        swipeTimer = new Timer();
                        swipeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(update);
                            }
                        }, 4000, 4000);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
            }

            // The shimmer is swapped for the pager in notify rather than in onSuccess, so the swap
            // does not depend on the banner array parsing.
            @Override
            public void notify(Context context, String response) {
                super.notify(context, response);
                shimmer_sliding_view_container.stopShimmer();
                shimmer_sliding_view_container.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Returns false as soon as any listed permission is not granted; the array currently holds
     * only CAMERA.
     */
    private boolean hasCameraPermission() {
        final String[] PERMISSIONS = new String[]{
                Manifest.permission.CAMERA,
        };

        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void requestCameraPermission() {
        final String[] PERMISSIONS = new String[]{
                Manifest.permission.CAMERA,
        };
        // The cast needs the inherited context to be an Activity.
        ActivityCompat.requestPermissions(((Activity) context), PERMISSIONS, CAMERA_ACCESS_REQUEST_CODE);
    }

    /**
     * The version check is repeated here so the method is guarded when called on its own. Any
     * exception from the request is swallowed.
     */
    public void getNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The camera grant only produces a toast. The scan is not restarted, so the user taps the
        // scan button again.
        if (requestCode == CAMERA_ACCESS_REQUEST_CODE) {
            boolean status = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    status = false;
                    break;
                }
            }
            showToast(status ? "Permission granted" : "Permission denied");
        } else if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // A grant re-runs updateFcmIdInServer, so a push id that is now available can be sent
            // without waiting for the next configuration update.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateFcmIdInServer();
            } else showToast("Notification permission denied");
        }
    }

    /**
     * Shows two shimmer placeholder cards, then replaces them with a horizontal list of courses
     * from the server. removeAllViews runs first, so repeated calls do not stack placeholders.
     */
    private void latestCourse() {
        latestCourseShimmerContainer = findViewById(R.id.shimmer_latestCourse_view_container);
        latestCourseShimmerContainer.startShimmer();

        LinearLayout latestCourse_view_container = findViewById(R.id.latestCourse_view_container);
        latestCourse_view_container.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(context);

        View listItem1 = layoutInflater.inflate(R.layout.item_all_courses_new_latest_course_shimmer, null, false);
        View listItem2 = layoutInflater.inflate(R.layout.item_all_courses_new_latest_course_shimmer, null, false);
        latestCourse_view_container.addView(listItem1);
        latestCourse_view_container.addView(listItem2);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Each placeholder takes 80% of the display width; for example, 1080 px gives 864 px.
        int width = (int) (display.getWidth() * 0.8);

        // Layout params are read after addView. Adding a child without params gives it default
        // ones, so getLayoutParams returns an object here.
        ViewGroup.LayoutParams layoutParams1 = listItem1.getLayoutParams();
        layoutParams1.width = width;
        listItem1.setLayoutParams(layoutParams1);

        ViewGroup.LayoutParams layoutParams2 = listItem2.getLayoutParams();
        layoutParams2.width = width;
        listItem2.setLayoutParams(layoutParams2);

        new RunApi(this).post(new UserFunction().allCourses(new AppManager(this).getUserId(), false), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");
                    AllCoursesAdapter allCoursesAdapter = new AllCoursesAdapter(context, jsonArray, "allCourse", true);
                    // Whenever items are inserted, the strip jumps back to the first course, so
                    // the list opens at its start.
                    allCoursesAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                        @Override
                        public void onItemRangeInserted(int positionStart, int itemCount) {
                            linearLayoutManager.scrollToPosition(0);
                        }
                    });
                    latestCourseRecyclerView.setAdapter(allCoursesAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
            }

            // As with the banners, the placeholders are hidden in notify rather than only in
            // onSuccess.
            @Override
            public void notify(Context context, String response) {
                super.notify(context, response);
                latestCourseShimmerContainer.stopShimmer();
                latestCourseShimmerContainer.setVisibility(View.GONE);
                latestCourseRecyclerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void deviceVerification() {
        // Verification runs only when this screen was opened with isFromLogin set to true. Later
        // launches skip it.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getBooleanExtra("isFromLogin", false)) {
            String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            String userId = new AppManager(context).getUserId();

            new RunApi(this).post(new UserFunction().deviceVerification(androidId, userId), false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                }

                // A verification error logs the user out and opens the login screen with the error
                // message. The clear-task flags drop the back stack, but none of this happens when
                // Util reports no connection.
                @Override
                public void onErrorMessage(Context context, String errorMessage) {
                    AppManager.getInstance(context).setLoginStatus(false);
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("deviceVerificationMessage", errorMessage);
                    if (Util.isInternetConnected(context)) {
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }
    }

    private void updateFcmIdInServer() {
        // The push id is read only when OneSignal reports the device as subscribed. Otherwise only
        // the previously saved id is logged.
        if (OneSignal.getDeviceState() != null && OneSignal.getDeviceState().isSubscribed()) {
            try {
                String fcmId = OneSignal.getDeviceState().getUserId();
                Log.d("OneSignal Device ID", "FCM ID = " + fcmId);

                if (AppManager.getInstance(this).isLogin() && ObjectUtil.notNull(fcmId)) {
                    // The id is sent only when it differs from the stored one. It is saved before
                    // the request is made, so a repeat call with the same id sends nothing.
                    if (!AppManager.getInstance(this).getFcmId().equals(fcmId)) {
                        AppManager.getInstance(this).setFcmId(fcmId);
                        new RunApi(this).post(new UserFunction().updateFcmId(AppManager.getInstance(this).getUserId(), fcmId), false, new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                            }
                        });
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            Log.d("OneSignal Device ID", "Saved FCM ID = " + AppManager.getInstance(this).getFcmId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan comes back without RESULT_OK and is still reported.
        if (resultCode == Activity.RESULT_OK || requestCode == IntentIntegrator.REQUEST_CODE) {
            // A result from stream selection relaunches this screen with its original intent and
            // finishes the current one, so the whole dashboard is rebuilt.
            if (requestCode == StreamSelectionActivity.STREAM_ACTIVITY_CODE) {
                startActivity(getIntent());
                finish();
            } else if (requestCode != 9999) {
                // parseActivityResult returns null for request codes other than the scanner's, so
                // other results fall through without a toast.
                IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
                if (intentResult != null) {
                    if (intentResult.getContents() == null) {
                        Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, "Scanned: " + intentResult.getContents(), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // Scanned text is treated as a URI and offered to any app that can view
                        // it.
                        intent.setData(Uri.parse(intentResult.getContents()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            // Plain text, or a link no app opens: the toast has shown it.
                        }
                    }
                }
            }
        }
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it. Only Yes, which
     * finishes this activity, or No, which dismisses the dialog, can close it.
     */
    private void exitDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("Alert").setMessage("Do you want to exit from app?").setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The stream check runs on every resume. When it succeeds, the callback refreshes the
        // stream name shown in the menu.
        checkStreamSelection(false, new OkCallback() {
            @Override
            public void onOk() {
                setStreamName();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from posting page changes once the screen is gone.
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // The check uses the runtime class name, so only this exact class shows the exit dialog. A
        // subclass falls through to the default back behaviour.
        if (this.getClass().getSimpleName().equalsIgnoreCase("DashboardActivity")) {
            exitDialog();
        } else {
            super.onBackPressed();
        }
    }
}
