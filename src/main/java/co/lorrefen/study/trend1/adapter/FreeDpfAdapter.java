/*
 * Lists free PDF entries from a JSON array and lets the user open each one online in PDF_View or
 * download it. The download control shows only when the download_pdf_enabled configuration is on.
 * onBindViewHolder fills one row per position and wires both taps. The download tap goes through
 * downloadPDF, which asks the PermissionActivity for file permission, then picks a direct
 * DownloadTask for public files or the downloads screen for the rest. A filter over the original
 * array by pdfTitle swaps the displayed array, which binding and getItemCount read.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.PermissionActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.downloader.PRDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeDpfAdapter extends RecyclerView.Adapter<FreeDpfAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Supplies the file-permission check and request used before any download starts.
     */
    private PermissionActivity activity;
    private JSONArray jsonArray;
    /**
     * Full unfiltered array; filtering always starts from it, while jsonArray holds what is shown.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * Read once in the constructor, so a configuration change only affects adapters created
     * afterwards.
     */
    private boolean DOWNLOAD_PDF = false;

    public FreeDpfAdapter(Context context, PermissionActivity activity, JSONArray jsonArray){
        this.context=context;
        this.activity = activity;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;

        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_pdf_enabled"))){
            this.DOWNLOAD_PDF = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // Each row needs pdfFile, pdfTitle and an integer downloadMode; a missing or mistyped
            // key throws JSONException, which the catch logs, and binding for that row stops.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String pdfFile = jsonObject.getString("pdfFile");
            final String pdfTitle = jsonObject.getString("pdfTitle");
            jsonObject.getString("access");
            final int downloadMode = jsonObject.getInt("downloadMode");
            holder.pdfNameTextView.setText(pdfTitle);

            // Hiding without a matching show is enough, since DOWNLOAD_PDF is fixed for the
            // adapter's life and every holder it binds gets the same setting.
            if (!DOWNLOAD_PDF) {
                holder.downloadPdfRelativeLayout.setVisibility(View.GONE);
            }

            // Rows in private mode show the private icon; every other mode value shows the public
            // one.
            if (downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue()){
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            } else {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);
            }

            // The divider is hidden only under the last row. With 5 items, position 4 hides it and
            // positions 0 to 3 show it, which also resets recycled holders.
            if (position == getItemCount()-1) 
                holder.dividerLine.setVisibility(View.GONE);
            else 
                holder.dividerLine.setVisibility(View.VISIBLE);

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The viewer gets PDF_HOST joined with pdfFile, and opens only when Util
                    // reports a connection.
                    Intent in = new Intent(context, PDF_View.class);
                    in.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                    if (Util.isInternetConnected(context)) 
                        context.startActivity(in);
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The saved name is the title plus .pdf, so Chapter 1 becomes Chapter 1.pdf.
                    downloadPDF(pdfFile, pdfTitle + ".pdf", downloadMode);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows instead of an exception.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                // An empty query restores the original array reference, not a copy.
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject row = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match on pdfTitle; rows lacking that key
                            // are logged and left out.
                            if (row.getString("pdfTitle").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(row);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // jsonArrayOriginal is left untouched, so each new query searches the full list;
                // all rows are then rebound.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Without file permission it only requests it and returns, so the user must tap again once it
     * is granted. With permission and a connection, DOWNLOAD_PUBLIC files go straight to
     * DownloadTask, and any other mode goes to DownloadsTabViewActivity. With no connection, no
     * download starts.
     */
    private void downloadPDF(String pdfFile, String saveFile, int downloadMode){
        if (!activity.hasFilePermission()) {
            activity.requestFilePermission();
        } else {
            String PDF_URL = UserFunction.PDF_HOST + pdfFile;
            if (Util.isInternetConnected(context)) {
                if (downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()) {
                    new DownloadTask(context, PDF_URL, pdfFile, saveFile);
                } else {
                    // Only one PRDownloader download may be active. If anything is queued, the
                    // user gets a toast and nothing starts.
                    if (PRDownloader.getActiveQueueSize() > 0) {
                        Toast.makeText(context, context.getString(R.string.only_one_download_allowed_message), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                        // CLEAR_TOP removes any activities above an existing
                        // DownloadsTabViewActivity in the task instead of stacking a new one. The
                        // extras reuse video-named keys, with downloadType PDF, an empty image and
                        // tab 1 selected.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoStreamURL", PDF_URL);
                        intent.putExtra("downloadType", "PDF");
                        intent.putExtra("videoTitle", saveFile);
                        intent.putExtra("videoId", pdfFile);
                        intent.putExtra("videoImg", "");
                        intent.putExtra("selectedTab", 1);
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout, downloadPdfRelativeLayout;
        /**
         * greenTickView shows the private or public icon as its background, and dividerLine
         * separates rows.
         */
        public View greenTickView,dividerLine;

        public ViewHolder(View view) {
            super(view);

            pdfNameTextView = (TextView) view.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = (RelativeLayout) view.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = (RelativeLayout) view.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = view.findViewById(R.id.dividerLine);
            greenTickView = view.findViewById(R.id.greenTickView);
        }
    }
}
