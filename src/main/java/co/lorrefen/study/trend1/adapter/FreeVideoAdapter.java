/*
 * Shows free videos from a JSON array as tappable cards with a thumbnail and name, and opens a
 * player chosen by each row's videoSourceType. onBindViewHolder reads one row per position,
 * prepares the video id, title and image name, and wires the card tap. Source type 100 goes
 * straight to ExoPlayerVimeoActivity, while 200 first asks the user through
 * Util.showSelectPlayerDialog. The filter narrows the original array by videoName and swaps the
 * displayed array, which getItemCount and binding then read.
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

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.PlayerSelectionCallback;
import co.lorrefen.study.trend1.util.HashingManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeVideoAdapter extends RecyclerView.Adapter<FreeVideoAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Array currently shown; each published filter result replaces it.
     */
    private JSONArray jsonArray;
    /**
     * Full unfiltered array that every filter pass searches, so an empty query restores all rows.
     */
    private JSONArray jsonArrayOriginal;

    public FreeVideoAdapter(Context context, JSONArray jsonArray){
        this.context=context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_free_video, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // videoName, videoLink and videoSourceType are required; a missing key throws
            // JSONException, which is logged below, and binding for the row stops there.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String videoName = jsonObject.getString("videoName");
            // The link is trimmed and then passed through HashingManager.getHashed; the result is
            // what every player receives as videoId.
            final String videoLink = HashingManager.getHashed(jsonObject.getString("videoLink").trim());
            final String videoSourceType = jsonObject.getString("videoSourceType");
            String videoImg = "";
            // videoImg stays empty unless the key exists and passes jsonStringNotNull.
            if (jsonObject.has("videoImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("videoImg"))) videoImg = jsonObject.getString("videoImg");
            holder.videoName.setText(videoName);
            if (ObjectUtil.notNull(videoImg)){
                // Thumbnails load from VIDEO_IMAGE_HOST plus the file name, resized to 640 by 360
                // and center-cropped to fill that box.
                Picasso.get()
                        .load(UserFunction.VIDEO_IMAGE_HOST + videoImg)
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640, 360).centerCrop()
                        .into(holder.imageView);
            } else {
                // Cancelling first keeps a load still pending for this recycled holder's earlier
                // row from replacing the cleared grey view.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }
            // videoImg is reassigned above, so it is not effectively final; this final copy is
            // what lets the click listeners capture it.
            final String imageName = videoImg;
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = null;
                    // The source type is compared as a string. 100 opens the Vimeo player
                    // activity, 200 opens the player choice dialog, and anything else, including
                    // null, shows a toast.
                    if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                        intent = new Intent(context, ExoPlayerVimeoActivity.class);
                        intent.putExtra("videoId", videoLink);
                        intent.putExtra("videoTitle", videoName);
                        intent.putExtra("videoImg", imageName);
                        // The intent starts only when Util reports a connection; otherwise the tap
                        // has no effect here.
                        if (Util.isInternetConnected(context)) 
                            context.startActivity(intent);
                    } else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                        Util.showSelectPlayerDialog(context, new PlayerSelectionCallback() {
                            @Override
                            public void onPlayerSelection(int player) {
                                Intent intent = null;
                                // Choice 1 maps to WebViewYtPlayerActivity and choice 2 to
                                // ExoPlayerActivity; both receive the same three extras.
                                switch (player){
                                    case 1 : intent = new Intent(context, WebViewYtPlayerActivity.class);
                                            break;

                                    case 2 : intent = new Intent(context, ExoPlayerActivity.class);
                                            break;
                                }
                                intent.putExtra("videoId", videoLink);
                                intent.putExtra("videoTitle", videoName);
                                intent.putExtra("videoImg", imageName);
                                if (Util.isInternetConnected(context)) 
                                    context.startActivity(intent);
                            }
                        });
                    } else {
                        Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                    }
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

                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject row = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match on videoName, so the query intro
                            // keeps Intro Lesson. Rows lacking the key are logged and skipped.
                            if (row.getString("videoName").toLowerCase().contains(charString.toLowerCase())) {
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
                // Only the shown array is replaced, leaving jsonArrayOriginal intact for later
                // queries; notifyDataSetChanged rebinds all visible rows.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView videoName;
        public ImageView imageView;
        public RelativeLayout videoRelativeLayout, imageRelativeLayout;
        /**
         * mainLayout is the card root that receives the play tap.
         */
        public LinearLayout mainLayout;

        public ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.imageView);
            videoName = (TextView) view.findViewById(R.id.videoName);
            videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = (RelativeLayout) view.findViewById(R.id.imageRelativeLayout);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
        }
    }
}
