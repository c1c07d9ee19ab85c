/*
 * Shows a filterable list of live-class events from a JSONArray, one row per object, with the
 * event name, an optional image and a click action. onBindViewHolder reads each row's fields, and
 * its click listener either opens a player or sends the user to the course's info screen.
 * getFilter builds a Filter whose results replace jsonArray and refresh the list, while
 * jsonArrayOriginal keeps the full list for later searches. The hosting Context is also used as a
 * BasePaymentActivity, so it must be one.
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
import co.lorrefen.study.trend1.PlayEventVideoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.WebViewYtLivePlayerActivity;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveClassAdapter extends RecyclerView.Adapter<LiveClassAdapter.ViewHolder> implements Filterable{

    private Context context;
    /**
     * Rows currently shown; publishResults swaps it for the filtered array, so getItemCount and
     * onBindViewHolder always read the current filter result.
     */
    private JSONArray jsonArray;
    /**
     * Full unfiltered list that every search runs against, so narrowing and widening a query both
     * start from all events.
     */
    private JSONArray jsonArrayOriginal;
    String coursePackageId;
    String coursePrice;

    public LiveClassAdapter(Context context, JSONArray jsonArray) {
        this.context=context;
        this.jsonArray = jsonArray;
        // Both fields start as the same array; filtering builds new arrays and leaves this one as
        // it is.
        jsonArrayOriginal=jsonArray;
    }
    // ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView eventName;
        public RelativeLayout videoRelativeLayout;
        public RelativeLayout imageRelativeLayout;
        public LinearLayout mainLayout;
        public View bottomPadding;
        public ViewHolder(View view) {
            super(view);
            // Find all views ids
            imageView = (ImageView) view.findViewById(R.id.imageView);
            eventName = (TextView) view.findViewById(R.id.eventName);
            videoRelativeLayout = (RelativeLayout) view.findViewById(R.id.videoRelativeLayout);
            imageRelativeLayout = (RelativeLayout) view.findViewById(R.id.imageRelativeLayout);
            mainLayout = (LinearLayout) view.findViewById(R.id.mainLayout);
            bottomPadding = view.findViewById(R.id.bottomPadding);
        }
    }

    @Override
    public LiveClassAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_class, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }
    @Override
    public void onBindViewHolder(final LiveClassAdapter.ViewHolder holder, final int position) {
        try {
            // Every key read below is required; a missing one throws JSONException, which stops
            // binding this row at that point.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            final String eventId = jsonObject.getString("id");
            final String eventName = jsonObject.getString("eventName");
            final String courseId = jsonObject.getString("courseId");
            final String videoLink = jsonObject.getString("videoLink");
            final String access = jsonObject.getString("access");
            final String videoSourceType = jsonObject.getString("videoSourceType");
            final String isPurchased = jsonObject.getString("isPurchased");

            holder.eventName.setText(eventName);
            // Only the last row gets the extra bottom space; with 5 items only position 4 shows
            // bottomPadding. Both branches are needed because holders are recycled between
            // positions.
            if (position == (getItemCount() - 1)) {
                holder.bottomPadding.setVisibility(View.VISIBLE);
            } else {
                holder.bottomPadding.setVisibility(View.GONE);
            }

            // An image is loaded only when the key exists and ObjectUtil accepts its value; the
            // path is appended to EVENT_IMAGE_HOST and resized to 640x360 with a centre crop.
            if (jsonObject.has("eventImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("eventImg"))) {
                Picasso.get().load(UserFunction.EVENT_IMAGE_HOST + jsonObject.getString("eventImg"))
                        .placeholder(R.drawable.ic_list_placeholder)
                        .resize(640,360)
                        .centerCrop()
                        .into(holder.imageView);
            }
            else {
                // A recycled holder may still have a pending Picasso load from an earlier row, so
                // it is cancelled and cleared before the grey background is set.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }

            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row plays when access is "0" or isPurchased is "1"; otherwise the course's
                    // info is shown through the hosting BasePaymentActivity.
                    if (access.equals("0") || isPurchased.equals("1")) {
                        // Source type "100" opens PlayEventVideoActivity with the raw videoLink,
                        // and is started only while a connection is reported.
                        if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("100")) {
                            Intent intent = new Intent(context, PlayEventVideoActivity.class);
                            intent.putExtra("videoLink", videoLink);
                            if (Util.isInternetConnected(context)) {
                                context.startActivity(intent);
                            }
                        }
                        else if (ObjectUtil.notNull(videoSourceType) && videoSourceType.equals("200")) {
                            // Source type "200" opens WebViewYtLivePlayerActivity, passing
                            // videoLink as the video id together with the title and event id. Any
                            // other source type only shows a toast.
                            Intent intent = new Intent(context, WebViewYtLivePlayerActivity.class);
                            intent.putExtra("videoId", videoLink);
                            intent.putExtra("videoTitle", eventName);
                            intent.putExtra("eventId", eventId);

                            Util.isInternetConnected(context);
                            context.startActivity(intent);
                        }
                        else {
                            Toast.makeText(context, "Can't play this video", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        ((BasePaymentActivity) context).showCourseInfo(courseId);
                    }
                }
            });
        }
        catch (JSONException e) {
            // The error is only logged, so the row keeps whatever the holder showed before the
            // failing key.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 when no array is set, so a null list renders as empty instead of failing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query restores the full original list.
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();

                    for(int i=0;i<jsonArrayOriginal.length();i++) {
                        try {
                            JSONObject json;
                            json = jsonArrayOriginal.getJSONObject(i);
                            String title = json.getString("eventName");
                            // The match is a case-insensitive substring test on eventName, so
                            // "math" matches "Basic Maths". Objects without eventName are logged
                            // and skipped.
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
                // Runs on the main thread after filtering and replaces the shown array with the
                // result, then redraws every row.
                jsonArray = (JSONArray)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
