/*
 * Shows PDF download entries in a RecyclerView, one row per PDFModel, and works as the row-level
 * front end for the downloads fragment. Binding picks a downloading, failed or viewable state from
 * the model's string flags. For a running download it starts a background thread that reads
 * PRDownloader's database every 300 ms and posts the progress to the row. The options sheet sends
 * resume, delete and delete-all actions to the fragment. A title filter swaps the displayed list,
 * while the full list stays in a second field, and each row's view tag marks which poll currently
 * owns that row.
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

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.downloader.PRDownloader;
import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are bound from pdfModelList. pdfModelListOriginal is the list that searches and empty
 * queries fall back to, so every change to the data must reach both fields.
 */
public class DownloadsPdfAdapter extends RecyclerView.Adapter<DownloadsPdfAdapter.ViewHolder> implements Filterable {

    private Context context;
    private DownloadsPdfFragmentTabView downloadsPdfFragmentTabView;
    /**
     * pdfModelList is what RecyclerView shows and indexes by position. pdfModelListOriginal holds
     * every entry the filter can return.
     */
    private List<PDFModel> pdfModelList,pdfModelListOriginal;

    DownloadManager manager;

    public DownloadsPdfAdapter(Context context, DownloadsPdfFragmentTabView downloadsPdfFragmentTabView, List<PDFModel> pdfModelList) {
        this.context = context;
        this.downloadsPdfFragmentTabView = downloadsPdfFragmentTabView;
        this.pdfModelList = pdfModelList;
        // Both fields start out as the same list, so while no filter is active a removal through
        // pdfModelList also removes the entry from pdfModelListOriginal.
        this.pdfModelListOriginal = pdfModelList;
        manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }


    /**
     * Replaces the lists rather than clearing them, so the List passed to the constructor keeps
     * its contents. The caller must still call notifyDataSetChanged for the rows to disappear.
     */
    public void clearAll() {
        // Both lists are emptied, so a later search brings back none of the removed entries.
        pdfModelList = new ArrayList<>();
        pdfModelListOriginal = pdfModelList;
    }




    @Override
    public DownloadsPdfAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is still passed so the row's layout params resolve.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pdf_downloads, parent, false);


        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final DownloadsPdfAdapter.ViewHolder holder, final int position) {

        // position counts into the displayed list, so while a filter is active it is an index into
        // the filtered results, not the full list.
        final PDFModel pdfModel = pdfModelList.get(position);
        // A poll started for this row's earlier bind ends (see progressBarThread).
        holder.itemView.setTag(null);

        holder.subjectNameTextView.setText(pdfModel.getVideoTitle());

        // The flags are compared as strings, so getDownloadingState must not return null. "0"
        // means in progress, "1" with encryption state "0" means failed, and every other
        // combination is treated as viewable.
        if(pdfModel.getDownloadingState().equals("0")){
            holder.playButton.setText("Downloading...");
            holder.progressBarContainer.setVisibility(View.VISIBLE);
            holder.progressBar.setMax(100);

            // parseLong throws NumberFormatException if the stored id is not numeric. An id of 0
            // reaches progressBarThread, which then starts no poll.
            long downloadId = Long.parseLong(pdfModel.getDownloadId());
            progressBarThread(pdfModel,holder,downloadId);
        }else if(pdfModel.getDownloadingState().equals("1") && pdfModel.getEncryptionState().equals("0")){
            holder.playButton.setText("Downloading Failed");
            holder.progressBarContainer.setVisibility(View.GONE);
        }else{
            holder.playButton.setText("View");
            holder.progressBarContainer.setVisibility(View.GONE);
        }

        if(!ObjectUtil.notNull(pdfModel.getImageURL())){
            holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The label is read at click time, so rows showing "Downloading..." or
                // "Downloading Failed" ignore the tap and only finished rows open the viewer.
                if (holder.playButton.getText().toString().equals("View")) {
                    // The viewer receives the entry's id, title and image URL under the "video"
                    // keys.
                    Intent intent = new Intent(context, PDF_View.class);
                    intent.putExtra("videoId", pdfModel.getVideoId());
                    intent.putExtra("videoTitle", pdfModel.getVideoTitle());
                    intent.putExtra("videoImg", pdfModel.getImageURL());
                    context.startActivity(intent);
                }

            }
        });

        holder.optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new sheet is built on every tap, so its buttons always act on the pdfModel and
                // holder captured by this bind.
                final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(context);
                bottomSheetDialog.setContentView(R.layout.bottom_sheet_dialog_downloads_options);


                TextView titleTextView = bottomSheetDialog.findViewById(R.id.titleTextView);
                TextView downloadPauseButton = bottomSheetDialog.findViewById(R.id.downloadPauseButton);
                TextView downloadResumeButton = bottomSheetDialog.findViewById(R.id.downloadResumeButton);
                TextView downloadDeleteButton = bottomSheetDialog.findViewById(R.id.downloadDeleteButton);
                TextView downloadDeleteAllButton = bottomSheetDialog.findViewById(R.id.downloadDeleteAllButton);

                downloadPauseButton.setVisibility(View.GONE);
                downloadResumeButton.setVisibility(View.GONE);


                // && binds tighter than ||, so resume appears either when the model itself reports
                // a failure, or when the fragment's "videoStreamURL" argument is set and the row
                // reads "Downloading Failed". For example, a failed flag alone is enough, but a
                // non-null URL with the label "View" is not.
                if (pdfModel.isDownloadingFailed() || ObjectUtil.notNull(downloadsPdfFragmentTabView.getArguments().getString("videoStreamURL")) && holder.playButton.getText().toString().equals("Downloading Failed")){
                    downloadResumeButton.setVisibility(View.VISIBLE);
                }

                if(pdfModel.getDownloadingState().equals("0")){
                }


                titleTextView.setText(pdfModel.getVideoTitle());

                downloadPauseButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                    }
                });


                downloadResumeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The existing download for this entry is cancelled first, and only then
                        // is the fragment asked to start downloading again from its URL.
                        downloadsPdfFragmentTabView.cancelDownloading(pdfModel);
                        downloadsPdfFragmentTabView.downloadIfURLisAvailable();

                        bottomSheetDialog.dismiss();
                    }
                });

                downloadDeleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Deleting only happens when the adapter lives in
                        // DownloadsTabViewActivity; in any other context the button does nothing.
                        if (context instanceof DownloadsTabViewActivity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            downloadsPdfFragmentTabView.cancelDownloading(pdfModel);

                                            // Removing from both lists keeps the filtered view and
                                            // the full list in step. When the two fields are the
                                            // same object, the second remove finds nothing and
                                            // simply returns false.
                                            pdfModelList.remove(pdfModel);
                                            pdfModelListOriginal.remove(pdfModel);

                                            // Removing the id from the in-queue map also makes the
                                            // polling loop's containsKey check fail, which ends
                                            // any poll still running for this row. The id must fit
                                            // in an int for parseInt.
                                            if (pdfModel.getDownloadingState().equals("0") && ObjectUtil.notNull(pdfModel.getDownloadId())){
                                                DownloadRequestQueue.getInstance().getInQueList().remove(Integer.valueOf(Integer.parseInt(pdfModel.getDownloadId())));
                                            }


                                            bottomSheetDialog.dismiss();
                                            // A full refresh rebinds every row, which resets each
                                            // row's tag and so ends their existing polls.
                                            notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                    }
                });

                downloadDeleteAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (context instanceof DownloadsTabViewActivity) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                                    .setTitle("Alert")
                                    .setMessage("Are you sure want to remove all?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {

                                            // The fragment deletes the stored downloads. clearAll
                                            // then empties the adapter, and the refresh makes
                                            // getItemCount return 0, which shows the empty state.
                                            downloadsPdfFragmentTabView.deleteAll();

                                            bottomSheetDialog.dismiss();
                                            clearAll();
                                            notifyDataSetChanged();
                                        }
                                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                            bottomSheetDialog.dismiss();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                    }
                });

                bottomSheetDialog.show();
            }
        });

    }


    // Polls the downloader database every 300 ms and mirrors the progress on the row
    private void progressBarThread(final PDFModel pdfModel, final DownloadsPdfAdapter.ViewHolder holder, final long downloadId) {

        // With an id of 0 no poll starts, and the progress container stays visible with whatever
        // values it last showed.
        if (downloadId != 0) {
            // The row's tag names the poll it shows: the row's next bind ends this one.
            final Object poll = new Object();
            holder.itemView.setTag(poll);
            try {
                // Every bind of a downloading row starts a new thread. The thread from the
                // previous bind stops at its next loop check, once the row's tag no longer matches
                // its token.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean downloading = true;
                        // Polls while the row shows it and the download is queued or running.
                        while (downloading && holder.itemView.getTag() == poll && DownloadRequestQueue.getInstance().getInQueList().containsKey((int) downloadId)) {
                            try {
                                // The sleep comes before the first read, so the first progress
                                // update appears about 300 ms after binding.
                                Thread.sleep(300);

                                // The downloader's row is looked up by the int form of the id. It
                                // can be null before the downloader has stored the request.
                                final DownloadModel downloadModel = ComponentHolder.getInstance().getDbHelper().find(((int) downloadId));

                                if(downloadModel == null){

                                    ((Activity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            holder.progressBar.setIndeterminate(true);

                                        }
                                    });

                                    // continue goes back to the loop condition, so a missing
                                    // record still ends the poll if the row is rebound or the
                                    // download leaves the queue.
                                    continue;
                                }

                                final long bytes_downloaded_long = downloadModel.getDownloadedBytes();
                                final long bytes_total_long = downloadModel.getTotalBytes();


                                double bytes_downloaded_double = bytes_downloaded_long;
                                double bytes_total_double = bytes_total_long;

                                // Computed in double to avoid integer division. For example,
                                // 2,500,000 of 10,000,000 bytes gives 25.0, shown as progress 25
                                // and "25%". With both values 0 the result is NaN, which the int
                                // cast turns into 0.
                                final double dl_progress = 100.0 * (bytes_downloaded_double / bytes_total_double);

                                // Logs the percentage together with the downloader's own status
                                // for this id.
                                android.util.Log.d("Adapter","dl_progress = "+dl_progress + "% | downloadId = " + downloadId + " | status = " + PRDownloader.getStatus((int) downloadId));

                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The row may have been rebound between posting this
                                        // runnable and its run on the UI thread, so the tag is
                                        // checked again before writing to the views.
                                        if (holder.itemView.getTag() != poll) {
                                            return;
                                        }
                                        holder.progressBar.setIndeterminate(false);

                                        holder.progressBar.setProgress((int) dl_progress);
                                        holder.currentDownloadSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_downloaded_long));

                                        holder.currentProgressPercentageTextView.setText((int) dl_progress+"%");
                                        holder.totalSizeTextView.setText(new Util().bytesIntoHumanReadable(bytes_total_long));

                                    }
                                });

                            } catch (InterruptedException | NullPointerException | CursorIndexOutOfBoundsException e) {
                                // The polling loop also ends when one of these exceptions is
                                // caught.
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
     * Turns the status column of a DownloadManager cursor into a message. The cursor must be
     * positioned on a row, and getColumnIndex returns -1 if the column is absent, in which case
     * getInt fails.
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
            // Any status value outside the five DownloadManager constants ends up here.
            default:
                msg = "Download is nowhere in sight";
                break;
        }
        return (msg);
    }




    @Override
    public int getItemCount() {
        // A null list counts as empty rather than throwing.
        int itemCount = pdfModelList != null ? pdfModelList.size() : 0;

        if(itemCount == 0){
            // RecyclerView calls this often, so showEmpty can run many times. It also runs when a
            // search matches nothing, not only when there are no downloads.
            downloadsPdfFragmentTabView.showEmpty();
        }

        return itemCount;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    // An empty query returns the full list object itself, so afterwards both
                    // fields point to the same list again.
                    filterResults.values = pdfModelListOriginal;
                } else {

                    // Matching is a case-insensitive substring test on the title. For example,
                    // "chem" matches "Organic Chemistry".
                    List<PDFModel> filteredList = new ArrayList<>();
                    for (int i=0; i<pdfModelListOriginal.size(); i++) {

                        PDFModel pdfModel = pdfModelListOriginal.get(i);

                        // Every title in pdfModelListOriginal must be non-null, or toLowerCase
                        // throws.
                        if (pdfModel.getVideoTitle().toLowerCase().contains(charString.toLowerCase()) ) {
                            filteredList.add(pdfModel);
                        }
                    }

                    filterResults.values = filteredList;
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
                // The displayed list is replaced, not copied, so later removals act on whichever
                // list the last filter produced.
                pdfModelList = (List<PDFModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * Looks up the row's child views once per inflated row, so binding can reuse them for each
     * entry the row shows.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView subjectNameTextView;
        public Button playButton;
        public ImageView optionButton;

        public ProgressBar progressBar;
        public LinearLayout progressBarContainer;
        public TextView currentDownloadSizeTextView, currentProgressPercentageTextView, totalSizeTextView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageView);
            subjectNameTextView = itemView.findViewById(R.id.subjectNameTextView);
            playButton = itemView.findViewById(R.id.playButton);
            optionButton = itemView.findViewById(R.id.optionButton);

            //progress bar

            progressBar = itemView.findViewById(R.id.progressBar);
            progressBarContainer = itemView.findViewById(R.id.progressBarContainer);

            currentDownloadSizeTextView = itemView.findViewById(R.id.currentDownloadSizeTextView);
            currentProgressPercentageTextView = itemView.findViewById(R.id.currentProgressPercentageTextView);
            totalSizeTextView = itemView.findViewById(R.id.totalSizeTextView);
        }
    }
}
