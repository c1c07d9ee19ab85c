/*
 * Shows a JSON array of test series as rows with a name and an optional image. Tapping a row opens
 * TestDetailListActivity with that series' courseId, name, purchase flag and full image URL. The
 * row layout is chosen once from isFromFragment. jsonArrayOriginal keeps every loaded row,
 * jsonArray the shown rows; the filter narrows jsonArray by course name, and clearAll and addData
 * set both to one array.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetailListActivity;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListAdapter extends RecyclerView.Adapter<TestSeriesListAdapter.ViewHolder> implements Filterable {
    //Declaring Variable
    private Context context;
    /**
     * Rows on screen, read by onBindViewHolder and getItemCount and replaced by publishResults.
     */
    private JSONArray jsonArray;
    /**
     * Unfiltered list that searches run over.
     */
    private JSONArray jsonArrayOriginal;
    String coursePackageId, coursePrice;
    private String myTest;

    /**
     * Fixed at construction; it picks the row layout for every row this adapter inflates.
     */
    private boolean isFromFragment;


    //Constructor of this class
    public TestSeriesListAdapter(Context context, JSONArray jsonArray, String myTest, boolean isFromFragment) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.myTest = myTest;

        this.isFromFragment = isFromFragment;
    }


    //Set View inside ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView courseImageView, arrowImageView;
        public TextView courseNameTextView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            courseImageView = (ImageView) itemView.findViewById(R.id.courseImageView);
            courseNameTextView = (TextView) itemView.findViewById(R.id.courseNameTextView);
            relativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayout);
            arrowImageView = (ImageView) itemView.findViewById(R.id.arrowImageView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Both layouts must contain the four ids that ViewHolder looks up.
        View view = layoutInflater.inflate(isFromFragment ? R.layout.item_test_series_fragment_list : R.layout.item_test_series_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // position indexes the filtered array.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            String courseName = jsonObject.getString("courseName");
            String courseImg = jsonObject.getString("courseImg");
            String courseId = jsonObject.getString("courseId");

            String isPurchased = jsonObject.getString("isPurchased");
            // The value is discarded, but a record lacking access still throws here and ends the
            // bind.
            jsonObject.getString("access");

            holder.courseNameTextView.setText(courseName);

            String imageURL = "";
            // With an empty name no load is made, so courseImageView keeps whatever it held and
            // the extra URL stays "".
            if (courseImg != null && !"".equals(courseImg)) {
                // The stored name is relative; e.g. "abc.png" becomes COURSE_IMAGE_HOST followed
                // by "abc.png".
                imageURL = UserFunction.COURSE_IMAGE_HOST + courseImg;
                Picasso.get().load(imageURL).into(holder.courseImageView);
            }
            // imageURL is reassigned above, so this effectively final copy is what the click
            // listener can capture.
            String finalImageURL = imageURL;

            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, TestDetailListActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("label", courseName);
                    // Passed on as the raw string from the record, not converted to a boolean.
                    intent.putExtra("isPurchased", isPurchased);
                    intent.putExtra("imageURL", finalImageURL);
                    context.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            // Only logged; the row may keep the text and listener of an earlier bind.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered array, so searches change the row count.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                if (charString.isEmpty()) {
                    // An empty query restores the original array reference.
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match on courseName: "bank" matches "Bank
                            // PO Series".
                            if (jsonObject.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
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
                // Runs on the main thread; the whole list is swapped, so a full data-set change is
                // signalled.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    public void clearAll() {
        // Both references share one new empty array and any filter is dropped; no notify is sent
        // here.
        this.jsonArrayOriginal = this.jsonArray = new JSONArray();
    }

    public void addData(JSONArray jsonArray) {
        // New rows are added after the unfiltered list, rows a search hides included, and the
        // result is shown.
        this.jsonArrayOriginal = this.jsonArray = LoadMoreRecyclerView.concatArray(this.jsonArrayOriginal, jsonArray);
    }
}
