/*
 * Binds a JSON array of e-book course rows to a RecyclerView list, showing each row's name, price,
 * cover image and a buy or purchased state. Data flows from the constructor's array into
 * onBindViewHolder, which reads one JSONObject per position and wires two click paths: the row
 * opens CategoryActivity, and the button asks the hosting BasePaymentActivity to show course info.
 * The filter searches the untouched original array by course name and swaps the displayed array on
 * publish, so the two array fields are state shared between binding and filtering.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EBookListAdapter extends RecyclerView.Adapter<EBookListAdapter.ViewHolder> implements Filterable {

    private Context context;
    /**
     * Array currently shown; each filter result replaces it, and onBindViewHolder and getItemCount
     * both read it.
     */
    private JSONArray jsonArray;
    /**
     * Full unfiltered array; every filter pass starts from it, so clearing the query brings back
     * every row.
     */
    private JSONArray jsonArrayOriginal;
    String coursePackageId;
    String coursePrice;
    private String activityName;

    /**
     * Both array fields start as the same reference. The context must be a BasePaymentActivity for
     * the buy button path to work.
     */
    public EBookListAdapter(Context context, JSONArray jsonArray, String activityName){
        this.context=context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ebook_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        try {
            // Each row needs id, courseName, strikeoutPrice, coursePrice and assignedId; a missing
            // key throws JSONException, which the catch below logs, and the rest of this row's
            // binding is skipped.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            String courseId = jsonObject.getString("id");
            final String courseName = jsonObject.getString("courseName");
            String strikeoutPrice = jsonObject.getString("strikeoutPrice");
            String courseAmount = jsonObject.getString("coursePrice");
            String expiryDate = null;
            // expiryDate is optional and stays null when absent, which later skips the expiry
            // text.
            if (jsonObject.has("expiryDate")) expiryDate = jsonObject.getString("expiryDate");
            holder.courseName.setText(courseName);
            holder.courseName.setSelected(true);
            // The struck-out price shows only when both prices are present and the old price is
            // higher. For example, strikeoutPrice 499 and coursePrice 299 give a crossed-out line
            // with the Rs text followed by 499, while 299 and 299 hide it.
            if(ObjectUtil.notNull(strikeoutPrice) && ObjectUtil.notNull(courseAmount)) {
                float strikeoutPriceFloat = Float.parseFloat(strikeoutPrice);
                float courseAmountFloat = Float.parseFloat(courseAmount);
                if (strikeoutPriceFloat > courseAmountFloat) {
                    holder.strikeoutPriceTextView.setVisibility(View.VISIBLE);
                    holder.strikeoutPriceTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + strikeoutPrice);
                    holder.strikeoutPriceTextView.setPaintFlags(holder.strikeoutPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    // Hiding it in both else branches matters because holders are recycled and may
                    // still show a struck price from an earlier row.
                    holder.strikeoutPriceTextView.setVisibility(View.GONE);
                }
            }else {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
            }
            // The price text is the Rs string resource parsed as HTML, then a space, then the raw
            // coursePrice string.
            holder.courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + courseAmount);
            // A cover loads only when courseImg exists and passes jsonStringNotNull; the URL is
            // COURSE_IMAGE_HOST followed by the file name.
            if (jsonObject.has("courseImg") && ObjectUtil.jsonStringNotNull(jsonObject.getString("courseImg"))) {
                Picasso.get()
                        .load(UserFunction.COURSE_IMAGE_HOST + jsonObject.getString("courseImg"))
                        .placeholder(R.drawable.ic_list_placeholder_potrate)
                        .into(holder.imageView);
            } else {
                // Cancelling first stops an image still loading for this recycled holder's
                // previous row from landing here after the view is cleared to grey.
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            }
            // An assignedId holding the text null marks an unbought course and sets the button to
            // Buy Now; any other value marks it purchased.
            if (jsonObject.getString("assignedId") != null && "null".equals(jsonObject.getString("assignedId"))) {
                holder.buyButton.setText("Buy Now");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
            } else if (jsonObject.getString("assignedId") != null) {
                // Purchased rows hide the struck price. When an expiry date exists, they replace
                // the price text with the converted date.
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
                if (ObjectUtil.notNull(expiryDate))
                    holder.courseAmount.setText("Expiry Date : " + DateTimeUtil.convertDBDateToUIDate(expiryDate));
                holder.buyButton.setText("Purchased");
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
            }
            // Tapping the whole row opens CategoryActivity with this course id and the adapter's
            // activityName, whether or not the course is bought.
            holder.mainLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, CategoryActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("activityName", activityName);
                    context.startActivity(intent);
                }
            });
            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's label carries the purchase state, so only rows showing Buy Now
                    // react; taps on Purchased rows do nothing.
                    if (holder.buyButton.getText().toString().equals("Buy Now")) {
                        showCourseInfo(courseId);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Casts the context to BasePaymentActivity, so any other context type throws
     * ClassCastException here. The true flag is passed through unchanged.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity) context).showCourseInfo(courseId, true);
    }

    @Override
    public int getItemCount() {
        // A null array yields an empty list instead of an exception.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        // As with Android's Filter, performFiltering runs off the UI thread and publishResults
        // runs on it.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                // An empty query returns the original array itself, not a copy.
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject row = jsonArrayOriginal.getJSONObject(i);
                            // Matching is a case-insensitive substring test, so the query phy
                            // keeps Physics Basics. Rows without courseName are logged and left
                            // out.
                            if (row.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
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
                // Only the shown array changes, so jsonArrayOriginal stays whole for the next
                // query; notifyDataSetChanged then rebinds every visible row.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    // Provide a reference to the views for each data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        /**
         * buyButton is a TextView whose label is also read back as the purchase state.
         */
        public TextView courseName, courseAmount, strikeoutPriceTextView, buyButton;
        public LinearLayout mainLinearLayout;

        public ViewHolder(View view) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.imageView);
            courseName = (TextView) view.findViewById(R.id.courseName);
            strikeoutPriceTextView = (TextView) view.findViewById(R.id.strikeoutPriceTextView);
            courseAmount = (TextView) view.findViewById(R.id.courseAmount);
            buyButton = (TextView) view.findViewById(R.id.buyButton);
            mainLinearLayout = (LinearLayout) view.findViewById(R.id.mainLinearLayout);
        }
    }
}
