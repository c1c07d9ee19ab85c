/*
 * Lists PDFs from a JSONArray in a filterable RecyclerView, and lets each row open the file in
 * PDF_View or download it. Clicks are routed by activityName: "myCourse"/"myEBook" act at once,
 * while "allCourse"/"allEBook" first require free access or a purchase and otherwise show course
 * info. downloadPDF checks storage permission and connectivity, then uses DownloadTask for public
 * files or DownloadsTabViewActivity for private ones. When permission is missing, the request goes
 * through whichever host, fragment or EbookActivity, the adapter was built with. The context must
 * be a BasePaymentActivity for the course-info path.
 */
package co.lorrefen.study.trend1.adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.EbookActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.type.DownloadMode;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadTask;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.downloader.PRDownloader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Adapter to bind the PDF list with the recycler view
public class MyDpfAdapter extends RecyclerView.Adapter<MyDpfAdapter.ViewHolder> implements Filterable {

    private Context context;
    private JSONArray jsonArray;
    /**
     * Full list that the filter searches; it starts as the same array as jsonArray.
     */
    private JSONArray jsonArrayOriginal;
    /**
     * Only one of this field and ebookActivity is set, depending on the constructor used;
     * requestFilePermission asks permission through whichever is non-null.
     */
    private PdfFragmentTabView pdfFragmentTabView;
    private EbookActivity ebookActivity;
    /**
     * Selects click behaviour. Names other than the four checked in the listeners, or null, make
     * clicks do nothing.
     */
    private String activityName;
    private String courseId;
    /**
     * Defaults to false and is read once per adapter, so the download button is either hidden on
     * every row or left visible on every row.
     */
    private boolean DOWNLOAD_PDF;

    String coursePackageId;
    String coursePrice;

    public MyDpfAdapter(Context context, PdfFragmentTabView pdfFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
        this.context=context;
        this.pdfFragmentTabView = pdfFragmentTabView;
        this.jsonArray = jsonArray;
        jsonArrayOriginal=jsonArray;
        this.activityName=activityName;
        this.courseId=courseId;

        // The flag is set only when the "download_pdf_enabled" configuration is enabled.
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_pdf_enabled"))) {
            DOWNLOAD_PDF = true;
        }
    }

    /**
     * Same setup as the fragment constructor, but binds to EbookActivity, so permission requests
     * use request code 5 instead of the fragment's code.
     */
    public MyDpfAdapter(Context context, EbookActivity ebookActivity, JSONArray jsonArray, String activityName, String courseId) {
        this.context=context;
        this.ebookActivity = ebookActivity;
        this.jsonArray = jsonArray;
        jsonArrayOriginal=jsonArray;
        this.activityName=activityName;
        this.courseId=courseId;

        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("download_pdf_enabled"))) {
            DOWNLOAD_PDF = true;
        }
    }
    // ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView pdfNameTextView;
        public RelativeLayout viewPdfRelativeLayout;
        public RelativeLayout downloadPdfRelativeLayout;
        public View dividerLine;
        public View greenTickView;

        public ViewHolder(View view) {
            super(view);
            // Find all views ids
            pdfNameTextView = (TextView) view.findViewById(R.id.pdfNameTextView);
            viewPdfRelativeLayout = (RelativeLayout) view.findViewById(R.id.viewPdfRelativeLayout);
            downloadPdfRelativeLayout = (RelativeLayout) view.findViewById(R.id.downloadPdfRelativeLayout);
            dividerLine = view.findViewById(R.id.dividerLine);
            greenTickView = view.findViewById(R.id.greenTickView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_pdf, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            final String pdfFile = jsonObject.getString("pdfFile");
            final String pdfTitle = jsonObject.getString("pdfTitle");
            final String access = jsonObject.getString("access");
            final String isPurchased = jsonObject.getString("isPurchased");
            // downloadMode is read with getInt, so a non-numeric value throws and stops binding
            // this row.
            final int downloadMode = jsonObject.getInt("downloadMode");

            holder.pdfNameTextView.setText(pdfTitle);

            // The button is only ever hidden here; since DOWNLOAD_PDF cannot change after
            // construction, recycled rows never need to be shown again.
            if (!DOWNLOAD_PDF) {
                holder.downloadPdfRelativeLayout.setVisibility(View.GONE);
            }

            // The icon shows whether the file is private or public, and the same value later picks
            // the download path.
            if(downloadMode == DownloadMode.DOWNLOAD_PRIVATE.getValue()) {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_private);
            }
            else {
                holder.greenTickView.setBackgroundResource(R.drawable.ic_public);
            }

            // The divider is hidden only under the last row; with 3 items, position 2 has none.
            if (position == (getItemCount() - 1)) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }

            holder.viewPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Owned-content screens open the file directly at PDF_HOST plus the file path,
                    // with no access check.
                    if(ObjectUtil.notNull(activityName) && (activityName.equals("myCourse") || activityName.equals("myEBook"))) {
                        Intent intent = new Intent(context, PDF_View.class);
                        intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                        context.startActivity(intent);
                    }
                    else if(ObjectUtil.notNull(activityName) && (activityName.equals("allCourse") || activityName.equals("allEBook"))) {
                        // Catalogue screens open the file only for free access ("0") or a purchase
                        // ("1"); otherwise they show the course's info.
                        if (access.equals("0") || isPurchased.equals("1")) {
                            Intent intent = new Intent(context, PDF_View.class);
                            intent.putExtra("pdf", UserFunction.PDF_HOST + pdfFile);
                            context.startActivity(intent);
                        }
                        else {
                            showCourseInfo(courseId);
                        }
                    }
                }
            });

            holder.downloadPdfRelativeLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if(ObjectUtil.notNull(activityName) && (activityName.equals("myCourse") || activityName.equals("myEBook"))) {
                       // The display title gets ".pdf" appended, so "Algebra" is saved as
                       // "Algebra.pdf".
                       downloadPDF(pdfFile, pdfTitle+".pdf", downloadMode);
                   }
                   else if(ObjectUtil.notNull(activityName) && (activityName.equals("allCourse") || activityName.equals("allEBook"))) {
                       if (access.equals("0") || isPurchased.equals("1")) {
                           downloadPDF(pdfFile, pdfTitle+".pdf", downloadMode);
                       }
                       else {
                           showCourseInfo(courseId);
                       }
                   }
               }
           });
        }
        catch (JSONException e) {
            // The JSON error is only logged, and the row keeps the views and listeners from its
            // previous binding.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query brings back the full list.
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();

                    for(int i=0;i<jsonArrayOriginal.length();i++) {
                        try {
                            JSONObject json;
                            json = jsonArrayOriginal.getJSONObject(i);
                            String title = json.getString("pdfTitle");
                            // Case-insensitive substring match on pdfTitle; "alg" matches "Linear
                            // Algebra".
                            if (title.toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(json);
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
                // Replaces the visible rows on the main thread; the original list stays unchanged
                // for the next query.
                jsonArray = (JSONArray)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Without permission it only requests it, so the user must tap again after granting. Without a
     * connection nothing is started here.
     */
    private void downloadPDF(String pdfFile, String pdfTitle, int downloadMode) {
        String pdfURL = UserFunction.PDF_HOST+pdfFile;

        if (hasFilePermission()) {
            if (Util.isInternetConnected(context)) {
                // Public files go straight to DownloadTask with the full URL, file path and title.
                if (downloadMode == DownloadMode.DOWNLOAD_PUBLIC.getValue()) {
                    new DownloadTask(context, pdfURL, pdfFile, pdfTitle);
                }
                else {
                    // Private files start only while PRDownloader's queue is empty; any active
                    // download shows the one-download-only message instead.
                    if (PRDownloader.getActiveQueueSize() > 0) {
                        Toast.makeText(context, context.getString(R.string.only_one_download_allowed_message), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // The downloads screen receives the PDF under video-named keys, with
                        // downloadType "PDF", an empty image and tab 1 selected. CLEAR_TOP reuses
                        // an existing instance of it in the task.
                        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("videoStreamURL", pdfURL);
                        intent.putExtra("downloadType", "PDF");
                        intent.putExtra("videoTitle", pdfTitle);
                        intent.putExtra("videoId", pdfFile);
                        intent.putExtra("videoImg", "");
                        intent.putExtra("selectedTab", 1);
                        context.startActivity(intent);
                    }
                }
            }
        }
        else {
            requestFilePermission();
        }
    }

    private boolean hasFilePermission() {
        // Above Android 10 (API 29) this returns true without checking; on older versions both
        // read and write storage must be granted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return true;
        }
        else {
            String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

            for (String permission : PERMISSIONS) {
                int result = ActivityCompat.checkSelfPermission(context, permission);

                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void requestFilePermission() {
        // Above API 32 the user is sent to the system all-files-access settings for this package
        // instead of a runtime prompt.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        }
        else {
            String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // The runtime prompt goes through the fragment or the activity, and the result returns
            // to that host's permission callback.
            if(pdfFragmentTabView != null) {
                pdfFragmentTabView.requestPermissions(PERMISSIONS, PdfFragmentTabView.FILE_ACCESS_REQUEST_CODE);
            }
            if(ebookActivity != null) {
                ActivityCompat.requestPermissions(ebookActivity, PERMISSIONS, 5);
            }
        }
    }

    /**
     * Casts the context to BasePaymentActivity, so any other context type fails with
     * ClassCastException.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity)context).showCourseInfo(courseId);
    }
}
