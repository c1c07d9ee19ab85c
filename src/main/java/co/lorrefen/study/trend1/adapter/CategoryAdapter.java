/*
 * Shows category rows from a JSON array and routes a tap either deeper into another category
 * screen or on to a content screen. Each row's hasChild value picks the route: "0" opens content,
 * using the e-book screen for two activity names and the video and PDF tab screen for any other;
 * any other value opens CategoryActivity for the next level. Course id, category id, name and
 * activity name travel as intent extras. A full array and a shown array start as the same
 * reference, and a name filter swaps a narrowed copy into the shown one.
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

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.EbookActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.VideoPdfTabViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; replaced by each filter result and read by binding and getItemCount.
     */
    private JSONArray jsonArray;

    /**
     * Full list that every search runs against, so earlier queries never narrow later ones.
     */
    private JSONArray jsonArrayOriginal;

    private Context context;

    /**
     * Picks the content screen for leaf categories and is forwarded to every screen opened from a
     * row.
     */
    private String activityName;

    public CategoryAdapter(Context context,
                           JSONArray jsonArray,
                           String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View listItem = layoutInflater.inflate(R.layout.item_tag_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder,
                                 int position) {
        try {
            // If any of categoryName, id, courseId or hasChild is missing, JSONException is caught
            // below and the click listener is not set for this bind.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String categoryName = jsonObject.getString("categoryName");
            holder.subjectNameTextView.setText(categoryName);
            final String categoryId = jsonObject.getString("id");
            final String courseId = jsonObject.getString("courseId");
            final String hasChild = jsonObject.getString("hasChild");

            // The listener is replaced on every bind so the captured ids always belong to the row
            // now shown.
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the exact text "0" counts as a leaf; "1" or any other value opens a
                    // further category level.
                    if(hasChild.equals("0")) {
                        // Case-sensitive match on "myEBook" or "allEBook"; every other activity
                        // name goes to the video and PDF tabs.
                        if(activityName.equals("myEBook") || activityName.equals("allEBook")) {
                            Intent intent1 = new Intent(context, EbookActivity.class);
                            intent1.putExtra("activityName", activityName);
                            intent1.putExtra("courseId", courseId);
                            intent1.putExtra("categoryId", categoryId);
                            // Content screens get the category name under the subjectName key,
                            // while CategoryActivity gets it under categoryName.
                            intent1.putExtra("subjectName", categoryName);
                            context.startActivity(intent1);
                        } else {
                            Intent intent1 = new Intent(context, VideoPdfTabViewActivity.class);
                            intent1.putExtra("activityName", activityName);
                            intent1.putExtra("courseId", courseId);
                            intent1.putExtra("categoryId", categoryId);
                            intent1.putExtra("subjectName", categoryName);
                            context.startActivity(intent1);
                        }

                    } else {
                        // The same courseId is passed down so nested levels stay within one
                        // course.
                        Intent intent2 = new Intent(context, CategoryActivity.class);
                        intent2.putExtra("courseId", courseId);
                        intent2.putExtra("categoryId", categoryId);
                        intent2.putExtra("categoryName", categoryName);
                        intent2.putExtra("activityName", activityName);
                        context.startActivity(intent2);
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array counts as zero rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // An empty query restores the full list. Otherwise the match is a case-insensitive
                // substring of categoryName, the name each row displays.
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                if (charString.isEmpty()) {

                    filterResults.values = jsonArrayOriginal;

                } else {

                    JSONArray filteredList = new JSONArray();

                    // Entries without categoryName are logged and left out of the result.
                    for (int i=0; i< jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject object = jsonArrayOriginal.getJSONObject(i);
                            if (object.getString("categoryName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(object);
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
                // Only the shown array is replaced; the full list is kept for the next query.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Both views are looked up once per inflated row; item_tag_list must contain both ids.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView subjectNameTextView;
        public RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.subjectNameTextView = (TextView)itemView.findViewById(R.id.subjectNameTextView);
            this.relativeLayout = (RelativeLayout)itemView.findViewById(R.id.relativeLayout);
        }
    }
}
