/*
 * Lists downloaded and downloading videos in a RecyclerView, one row per VideoModel, and offers
 * play, resume and delete from a bottom sheet. Binding a row checks the download's PRDownloader
 * status and in-queue map. For a running download it starts a background thread that polls the
 * downloader's database and pushes progress to the row on the UI thread. Each row's view tag holds
 * a token for its current poll, so rebinding the row ends the old poll. Deletes and search work on
 * two list fields, and the hosting fragment cancels downloads and shows the empty state.
 */
package co.lorrefen.study.trend1.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Needs the hosting DownloadsVideoFragmentTabView: the row actions read its arguments and call its
 * cancel, download and deleteAll methods, and item counting calls its showEmpty.
 */
public class DownloadsVideoAdapter extends RecyclerView.Adapter<DownloadsVideoAdapter.ViewHolder>
        implements Filterable {

    private Context context;
    private DownloadsVideoFragmentTabView downloadsVideoFragmentTabView;
    /**
     * The list the rows show, which can be a filtered subset after a search.
     */
    private List<VideoModel> videoModelList;
    /**
     * Keeps every item and is what the filter searches; both fields start as the same list object.
     */
    private List<VideoModel> videoModelListOriginal;

    DownloadManager manager;

    public DownloadsVideoAdapter(Context context, DownloadsVideoFragmentTabView downloadsVideoFragmentTabView, List<VideoModel> videoModelList) {
        this.context = context;
        this.downloadsVideoFragmentTabView = downloadsVideoFragmentTabView;
        this.videoModelList = videoModelList;
        this.videoModelListOriginal = videoModelList;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    // Clean all elements of the recycler
    public void clearAll() {
        // Both fields point at one new empty list, so a later search also finds nothing; callers
        // still need notifyDataSetChanged, as the delete-all handler does.
        videoModelList = new ArrayList<>();
        videoModelListOriginal = videoModelList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_downloads, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        final VideoModel videoModel = videoModelList.get(position);
        // A poll started for this row's earlier bind ends (see progressBarThread).
        holder.itemView.setTag(null);
        holder.subjectNameTextView.setText(videoModel.getVideoTitle());

        // State "0" takes the downloading path; any other value shows the row as playable with the
        // progress area hidden.
        if (videoModel.getDownloadingState().equals("0")) {
            // The id string is parsed as an int for PRDownloader and as a long for the poll, so it
            // must hold a number.
            if (PRDownloader.getStatus(Integer.parseInt(videoModel.getDownloadId())) == Status.RUNNING) {
                long downloadId = Long.parseLong(videoModel.getDownloadId());

                holder.playButton.setText("Downloading...");
                holder.progressBarContainer.setVisibility(View.VISIBLE);
                holder.progressBar.setMax(100);
                progressBarThread(videoModel, holder, downloadId);
            } else {
                // When the download is not running, an entry in the library's in-queue map means
                // it is waiting; otherwise the row is labelled failed, which the options sheet
                // uses to offer resume.
                if (DownloadRequestQueue.getInstance().getInQueList().containsKey(Integer.parseInt(videoModel.getDownloadId())))
                    holder.playButton.setText("Downloading in queue");
                else
                    holder.playButton.setText("Downloading Failed");
            }

        } else {
            holder.playButton.setText("Play");
            holder.progressBarContainer.setVisibility(View.GONE);
        }

        // The stored image path is appended to VIDEO_IMAGE_HOST and the image is cropped to
        // 640x360 with a placeholder while loading; a row with no path gets a grey background
        // instead.
        if (ObjectUtil.notNull(videoModel.getImageURL())) {
            Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST + videoModel.getImageURL()).
                    placeholder(R.drawable.ic_list_placeholder).resize(640, 360).centerCrop().into(holder.imageView);
        } else
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button label doubles as the row's state: only "Play" opens ExoPlayerActivity
                // with the video's id, title and image, so taps while downloading do nothing.
                if (holder.playButton.getText().toString().equals("Play")) {
                    Intent intent = new Intent(context, ExoPlayerActivity.class);
                    intent.putExtra("videoId", videoModel.getVideoId());
                    intent.putExtra("videoTitle", videoModel.getVideoTitle());
                    intent.putExtra("videoImg", videoModel.getImageURL());
                    context.startActivity(intent);
                }
            }
        });

        // A new options sheet is built on each tap, with pause and resume hidden until the checks
        // below.
        holder.optionButton.setOnClickListener(view -> {

            final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
            bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);

            final TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
            TextView downloadPauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
            TextView downloadResumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
            TextView downloadDeleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);
            TextView downloadDeleteAllButton = bottomSheetDialog.findViewById(R.id.downloadDeleteAllButton);

            downloadPauseButton.setVisibility(View.GONE);
            downloadResumeButton.setVisibility(View.GONE);

            // Because && binds tighter than ||, resume shows when the model is flagged failed, or
            // when the fragment was given a stream URL and the row reads "Downloading Failed".
            if (videoModel.isDownloadingFailed() || ObjectUtil.notNull(downloadsVideoFragmentTabView.getArguments().getString("videoStreamURL"))
                    && holder.playButton.getText().toString().equals("Downloading Failed"))
                downloadResumeButton.setVisibility(View.VISIBLE);

            videoModel.getDownloadingState().equals("0");

            titleTextView.setText(videoModel.getVideoTitle());


            downloadPauseButton.setOnClickListener(view1 -> {
            });

            downloadResumeButton.setOnClickListener(view1 -> {
                //Now delete it first
                DownloadsVideoAdapter.this.downloadsVideoFragmentTabView.cancelDownloading(videoModel);

                // After the cancel, the fragment is asked to download again through
                // downloadIfURLisAvailable.
                DownloadsVideoAdapter.this.downloadsVideoFragmentTabView.downloadIfURLisAvailable();
                bottomSheetDialog.dismiss();
            });

            downloadDeleteButton.setOnClickListener(view1 -> {

                // Deleting needs the context to be DownloadsTabViewActivity; with any other
                // context the tap shows nothing.
                if (context instanceof DownloadsTabViewActivity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("Alert")
                            .setMessage("Are you sure want to remove it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Cancel through the fragment first, then drop the item from
                                    // both lists; while both fields name one list, the second
                                    // remove finds nothing more for an item held once.
                                    DownloadsVideoAdapter.this.downloadsVideoFragmentTabView.cancelDownloading(videoModel);
                                    DownloadsVideoAdapter.this.videoModelList.remove(videoModel);
                                    DownloadsVideoAdapter.this.videoModelListOriginal.remove(videoModel);

                                    // For an unfinished download with an id, its entry also leaves
                                    // PRDownloader's in-queue map, which ends any poll thread
                                    // watching that id at its next check.
                                    if (videoModel.getDownloadingState().equals("0")
                                            && ObjectUtil.notNull(videoModel.getDownloadId())) {
                                        DownloadRequestQueue.getInstance().getInQueList().remove(Integer.parseInt(videoModel.getDownloadId()));
                                    }
                                    bottomSheetDialog.dismiss();

                                    // The redraw also runs getItemCount, which calls showEmpty if
                                    // this was the last item.
                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    bottomSheetDialog.dismiss();
                                }

                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            downloadDeleteAllButton.setOnClickListener(view1 -> {

                if (context instanceof DownloadsTabViewActivity) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context)
                            .setTitle("Alert")
                            .setMessage("Are you sure want to remove all?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The fragment removes the downloads, then clearAll empties
                                    // both lists before the redraw.
                                    DownloadsVideoAdapter.this.downloadsVideoFragmentTabView.deleteAll();
                                    bottomSheetDialog.dismiss();

                                    clearAll();

                                    notifyDataSetChanged();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    bottomSheetDialog.dismiss();
                                }

                            });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            });

            bottomSheetDialog.show();
        });
    }

    /**
     * Looks each row view up once when the row is inflated, so every later bind reuses the same
     * references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView subjectNameTextView;

        public Button playButton;
        public ImageView optionButton;

        public ProgressBar progressBar;
        public LinearLayout progressBarContainer;
        public TextView currentDownloadSizeTextView, currentProgressPercentageTextView;
        public TextView totalSizeTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            playButton = itemView.findViewById(R.id.playButton);
            optionButton = itemView.findViewById(R.id.optionButton);

            progressBar = itemView.findViewById(R.id.progressBar);
            progressBarContainer = itemView.findViewById(R.id.progressBarContainer);
            currentDownloadSizeTextView = itemView.findViewById(R.id.currentDownloadSizeTextView);
            currentProgressPercentageTextView = itemView.findViewById(R.id.currentProgressPercentageTextView);
            totalSizeTextView = itemView.findViewById(R.id.totalSizeTextView);
        }
    }

    /**
     * Starts no poll for id 0. Otherwise the row's tag gets a new token and a thread polls every
     * 300 ms; each update goes through runOnUiThread, so the context must be an Activity.
     */
    private void progressBarThread(final VideoModel videoModel, final ViewHolder holder, final long downloadId) {
        if (downloadId != 0) {
            // The row's tag names the poll it shows: the row's next bind ends this one.
            final Object poll = new Object();
            holder.itemView.setTag(poll);
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        boolean downloading = true;

                        // Polls while the row shows it and the download is queued or running; a
                        // caught exception also ends the loop.
                        while (downloading && holder.itemView.getTag() == poll && DownloadRequestQueue.getInstance().getInQueList().containsKey((int) downloadId)) {

                            try {
                                // Sleeping before each read paces the poll at about three reads a
                                // second and gives the downloader time before the first read.
                                Thread.sleep(300);

                                DownloadModel downloadModel = ComponentHolder
                                        .getInstance()
                                        .getDbHelper()
                                        .find((int) downloadId);

                                // With no database record yet, the bar turns indeterminate and the
                                // loop rechecks its conditions without computing progress.
                                if (downloadModel == null) {
                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            holder.progressBar.setIndeterminate(true);
                                        }
                                    });
                                    continue;
                                }
                                final long bytes_downloaded_long = downloadModel.getDownloadedBytes();
                                final long bytes_total_long = downloadModel.getTotalBytes();

                                // For example 25 MB downloaded of 100 MB gives 25.0; the int casts
                                // below drop the fraction, so 42.9 shows as 42 on both the bar and
                                // the label.
                                final double dl_progress = 100d * ((double) bytes_downloaded_long / (double) bytes_total_long);

                                Log.d("Adapter", "dl_progress = " + dl_progress + "% | downloadId = " + downloadId + " | status = " + PRDownloader.getStatus((int) downloadId));

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This Runnable runs later on the UI thread, when the row
                                        // may already show another item, so the token is checked
                                        // again before touching its views.
                                        if (holder.itemView.getTag() != poll) {
                                            return;
                                        }
                                        holder.progressBar.setIndeterminate(false);
                                        holder.progressBar.setProgress((int) dl_progress);
                                        holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded_long));
                                        holder.currentProgressPercentageTextView.setText((int) dl_progress + "%");
                                        holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_total_long));
                                    }
                                });
                            } catch (InterruptedException | NullPointerException | CursorIndexOutOfBoundsException e) {
                                e.printStackTrace();
                                downloading = false;
                            }
                        }
                    }
                }).start();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads COLUMN_STATUS from a DownloadManager cursor already moved to a row and turns it into a
     * user message; codes outside the five listed statuses get the fallback text.
     */
    private String statusMessage(Cursor c) {
        String msg;

        switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
            case DownloadManager.STATUS_FAILED:
                msg = "Download failed!";
                break;
            case DownloadManager.STATUS_PAUSED:
                msg = "Download paused!";
                break;
            case DownloadManager.STATUS_PENDING:
                msg = "Download pending!";
                break;
            case DownloadManager.STATUS_RUNNING:
                msg = "Download in progress!";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                msg = "Download complete!";
                break;
            default:
                msg = "Download is nowhere in sight";
                break;
        }

        return (msg);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        int itemCount = 0;

        if (videoModelList != null)
            itemCount = videoModelList.size();

        // Counting has a side effect: every call that finds no items tells the fragment to show
        // its empty view, and RecyclerView calls this often.
        if (itemCount == 0)
            downloadsVideoFragmentTabView.showEmpty();

        return itemCount;
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    // An empty query gives back the full list itself rather than a copy, so
                    // afterwards both fields again name one list.
                    filterResults.values = videoModelListOriginal;
                } else {
                    List<VideoModel> filteredList = new ArrayList<>();
                    for (int i = 0; i < videoModelListOriginal.size(); i++) {
                        VideoModel videoModel = videoModelListOriginal.get(i);
                        // Case-insensitive substring match on the title: "alg" matches "Linear
                        // Algebra".
                        if (videoModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(videoModel);
                        }
                    }

                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Only the shown list is replaced; the full list stays, so a later wider query can
                // bring items back.
                videoModelList = (List<VideoModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
