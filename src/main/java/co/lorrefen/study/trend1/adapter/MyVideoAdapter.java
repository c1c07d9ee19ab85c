/*
 * Shows a course's videos as a RecyclerView list that can be filtered, built from a JSONArray of
 * video objects, and starts a player when a row is tapped. Each bind reads one JSON object, loads
 * its thumbnail with Picasso and sets a click listener whose action depends on activityName:
 * "myCourse" plays the video without checking access, while "allCourse" plays it only when it is
 * free or bought and otherwise asks the hosting BasePaymentActivity to show course info. The
 * player activity is chosen from videoSourceType, either directly or through a player-selection
 * dialog. getFilter narrows the list by video name and keeps the full array so the list can be
 * reset, and onBindViewHolder always reads whichever array the filter last published.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyVideoAdapter extends RecyclerView.Adapter<MyVideoAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * jsonArray is what the list shows and jsonArrayOriginal is the full set; both start as the
     * same reference, and only the filter reassigns jsonArray, so the full set stays available for
     * resetting and for later searches.
     */
    private JSONArray jsonArray, jsonArrayOriginal;
    /**
     * Drives the click branch; a value other than "myCourse" or "allCourse" leaves row taps with
     * no effect.
     */
    private String activityName;
    /**
     * The same course id is used for every row and is passed to showCourseInfo when a locked video
     * is tapped.
     */
    private String courseId;
    private VideoFragmentTabView videoFragmentTabView;

    String coursePrice;
    String coursePackageId;

    public MyVideoAdapter(Context context, VideoFragmentTabView videoFragmentTabView, JSONArray jsonArray, String activityName, String courseId) {
        this.context = context;
        this.videoFragmentTabView = videoFragmentTabView;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.courseId = courseId;

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public TextView videoName;
        public RelativeLayout videoRelativeLayout, imageRelativeLayout;
        public LinearLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            //Init Views
            imageView = itemView.findViewById(R.id.imageView);
            videoName = itemView.findViewById(R.id.videoName);
            videoRelativeLayout = itemView.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = itemView.findViewById(R.id.imageRelativeLayout);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the layout
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_video, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyVideoAdapter.ViewHolder holder, final int position) {

        try {
            // position indexes the current, possibly filtered, array, so row numbers change after
            // each published filter.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            // Each getString throws JSONException when its key is missing, which jumps to the
            // catch below and skips the rest of this row's binding.
            final String videoName = jsonObject.getString("videoName");
            // The stored link is passed through HashingManager.getHashed, and that result rather
            // than the raw value is what every player intent receives as "videoId".
            final String videoLink = HashingManager.getHashed(jsonObject.getString("videoLink"));
            final String access = jsonObject.getString("access");
            final String isPurchased = jsonObject.getString("isPurchased");
            final String videoSourceType = jsonObject.getString("videoSourceType");

            // Defaults to empty so that a row with no usable videoImg falls into the
            // grey-background branch below.
            String videoImg = "";
            if (jsonObject.has("videoImg")) {
                if (ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg"))) {
                    videoImg = jsonObject.getString("videoImg");
                }
            }

            holder.videoName.setText(videoName);

            if (ObjectUtil.notNull(videoImg)) {
                // Resizing to 640x360 and then centerCrop fills a 16:9 box regardless of the
                // source aspect ratio.
                Picasso.get().load(UserFunction.VIDEO_IMAGE_HOST + videoImg)
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360)
                        .centerCrop()
                        .into(holder.imageView);
            } else {
                // Holders are recycled, so a pending Picasso load from an earlier row must be
                // cancelled or it could later overwrite this row's cleared image.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            // videoImg is reassigned above, so a final copy is needed for the anonymous click
            // listener to capture it.
            final String imageFileName = videoImg;
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ObjectUtil.notNull(activityName) && activityName.equals("myCourse")) {

                        // Source type "100" opens ExoPlayerVimeoActivity directly, with no player
                        // choice offered.
                        if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {

                            Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                            intent.putExtra("videoId", videoLink);
                            intent.putExtra("videoTitle", videoName);
                            intent.putExtra("videoImg", imageFileName);

                            // The intent is started only when Util.isInternetConnected returns
                            // true; otherwise the tap does nothing visible here.
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(intent);
                            }
                        } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) { // if video source is youtube - ask user to select player

                            // The dialog reports the user's choice through onPlayerSelection: 1
                            // opens WebViewYtPlayerActivity and 2 opens ExoPlayerActivity, each
                            // with the same three extras.
                            Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                @Override
                                public void onPlayerSelection(int player) {

                                    Intent intent = null;
                                    switch (player) {
                                        case 1: {
                                            intent = new Intent(context, WebViewYtPlayerActivity.class);
                                            break;
                                        }
                                        case 2: {
                                            intent = new Intent(context, ExoPlayerActivity.class);
                                            break;
                                        }
                                    }

                                    intent.putExtra("videoId", videoLink);
                                    intent.putExtra("videoTitle", videoName);
                                    intent.putExtra("videoImg", imageFileName);

                                    if (Util.isInternetConnected(context)) {
                                        context.startActivity(intent);
                                    }
                                }
                            });

                        } else {
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }

                    } else if (ObjectUtil.notNull(activityName) && activityName.equals("allCourse")) {

                        // A video is playable when access is "0" or isPurchased is "1". For
                        // example, access "1" with isPurchased "0" skips playback and casts
                        // context to BasePaymentActivity to show course info, so the adapter must
                        // be created with that activity as its context.
                        if (access.equals("0") || isPurchased.equals("1")) {

                            if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {

                                Intent intent = new Intent(context, ExoPlayerVimeoActivity.class);
                                intent.putExtra("videoId", videoLink);
                                intent.putExtra("videoTitle", videoName);
                                intent.putExtra("videoImg", imageFileName);

                                if (Util.isInternetConnected(context)) {
                                    context.startActivity(intent);
                                }

                            } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) { // if video source is youtube - ask user to select player

                                Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                                    @Override
                                    public void onPlayerSelection(int player) {

                                        Intent intent = null;
                                        switch (player) {
                                            case 1: {
                                                intent = new Intent(context, WebViewYtPlayerActivity.class);
                                                break;
                                            }
                                            case 2: {
                                                intent = new Intent(context, ExoPlayerActivity.class);
                                                break;
                                            }
                                        }

                                        intent.putExtra("videoId", videoLink);
                                        intent.putExtra("videoTitle", videoName);
                                        intent.putExtra("videoImg", imageFileName);

                                        if (Util.isInternetConnected(context)) {
                                            context.startActivity(intent);
                                        }
                                    }
                                });

                            } else {
                                Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            //show course info popup here
                            ((BasePaymentActivity) context).showCourseInfo(courseId);
                        }
                    }
                }

            });

        } catch (JSONException e) {
            // Any JSON read failure ends up here, so the row keeps whatever text, image and
            // listener its recycled holder already had.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query publishes the full original array, which undoes any earlier
                // filtering.
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject row = jsonArrayOriginal.getJSONObject(i);
                            // Both sides are lower-cased, so the match is a case-insensitive
                            // substring test; for example the query "alg" keeps a row named
                            // "Linear Algebra".
                            if (row.getString("videoName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(row);
                            }
                        } catch (JSONException e) {
                            // A row whose videoName cannot be read is left out of the results, and
                            // the loop goes on to the next row.
                            e.printStackTrace();
                        }
                    }
                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Swaps the shown array for the filtered one and redraws the whole list, because
                // the set of rows may have changed arbitrarily.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
