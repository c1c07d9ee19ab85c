/*
 * Shows courses from a JSON array as cards, each with an image, name, price and buttons to open
 * the course, buy or upgrade it, and join a group link. Two feature switches read from app
 * configuration in the constructor decide which buttons an owned course gets. The adapter keeps
 * the full array and a shown array that start as the same reference. The filter narrows the full
 * one by course name and swaps the result into the shown one, which binding and counting read. A
 * flag picks a latest-course layout and narrows each card to a share of the screen width.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesAdapter extends RecyclerView.Adapter<AllCoursesAdapter.ViewHolder> implements Filterable {

    /**
     * Rows currently shown; replaced by every filter result and read by binding and getItemCount.
     */
    private JSONArray jsonArray;

    /**
     * Full unfiltered list that every search runs against, so clearing the query brings all rows
     * back.
     */
    private JSONArray jsonArrayOriginal;

    private Context context;

    /**
     * Forwarded unchanged as the activityName extra when a course is opened.
     */
    private String activityName;

    /**
     * When true, rows use the latest-course layout and are resized to a fraction of screen width
     * during binding.
     */
    private boolean latestCourse;

    /**
     * Both stay false unless their configuration value is enabled when the adapter is built, so a
     * later configuration change needs a new adapter; they only gate buttons for courses the user
     * already has.
     */
    private boolean JOIN_GROUP;
    private boolean BUY_OR_UPGRADE;

    String coursePackageId;
    String coursePrice;

    /**
     * Uses the normal list layout, since latestCourse is false.
     */
    public AllCoursesAdapter(Context context,
                             JSONArray jsonArray,
                             String activityName) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.latestCourse = false;
        if(ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("join_group_enabled"))) {
            JOIN_GROUP = true;
        }
        if(ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("buy_or_upgrade_enabled"))) {
            BUY_OR_UPGRADE = true;
        }
    }

    /**
     * Same setup as the other constructor, but the caller picks the layout through latestCourse.
     */
    public AllCoursesAdapter(Context context,
                             JSONArray jsonArray,
                             String activityName, boolean latestCourse) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;
        this.activityName = activityName;
        this.latestCourse = latestCourse;
        if(ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("join_group_enabled"))) {
            JOIN_GROUP = true;
        }
        if(ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("buy_or_upgrade_enabled"))) {
            BUY_OR_UPGRADE = true;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // The layout is fixed per adapter because latestCourse is only set in the constructors.
        View listItem = layoutInflater.inflate(latestCourse ? R.layout.item_all_courses_new_latest_course : R.layout.item_all_courses, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder,
                                 int position) {
        try {
            // A missing id, courseName, strikeoutPrice, coursePrice or whatsappGroupJoin key
            // throws JSONException, caught at the end, and the rest of the binding is skipped;
            // expiryDate alone is optional.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);
            final String courseId = jsonObject.getString("id");
            String courseName = jsonObject.getString("courseName");
            String strikeoutPrice = jsonObject.getString("strikeoutPrice");
            String courseAmount = jsonObject.getString("coursePrice");
            final String whatsappGroupJoin = jsonObject.getString("whatsappGroupJoin");
            String expiryDate = null;
            if(jsonObject.has("expiryDate")) {
                expiryDate = jsonObject.getString("expiryDate");
            }

            holder.courseName.setText(courseName);

            // The old price is struck through only when both prices are present and the old one is
            // higher, e.g. strikeoutPrice "999" with coursePrice "499" shows a struck 999, while
            // "499" and "499" hide it.
            if(ObjectUtil.notNull(strikeoutPrice) && ObjectUtil.notNull(courseAmount)) {
                float strikeoutPriceFloat = Float.parseFloat(strikeoutPrice);
                float courseAmountFloat = Float.parseFloat(courseAmount);
                if(strikeoutPriceFloat > courseAmountFloat) {
                    holder.strikeoutPriceTextView.setVisibility(View.VISIBLE);
                    holder.strikeoutPriceTextView.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + strikeoutPrice);
                    // The strike flag is OR'd in so the view's other paint flags are kept.
                    holder.strikeoutPriceTextView.setPaintFlags(holder.strikeoutPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else {
                    holder.strikeoutPriceTextView.setVisibility(View.GONE);
                }
            } else {
                holder.strikeoutPriceTextView.setVisibility(View.GONE);
            }
            holder.courseAmount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + courseAmount);

            // With no image name, any pending Picasso load from the course this recycled view
            // showed before is cancelled so it cannot land here later, and a plain grey background
            // is shown.
            if(!jsonObject.has("courseImg") || !ObjectUtil.jsonStringNotNull(jsonObject.getString("courseImg"))) {
                Picasso.get().cancelRequest(holder.imageView);
                holder.imageView.setImageDrawable(null);
                holder.imageView.setBackgroundColor(context.getResources().getColor(R.color.grey));
            } else {
                // The URL is the host constant plus the stored file name; the image is resized to
                // 640x360 and centre-cropped to fill the view.
                Picasso.get().load(UserFunction.COURSE_IMAGE_HOST+jsonObject.getString("courseImg"))
                .placeholder(R.drawable.ic_list_placeholder)
                .resize(640,360).centerCrop()
                .into(holder.imageView);
            }


            // Holders are recycled, so every action button is hidden first and each branch below
            // turns on only what its row needs.
            holder.groupAndBuyButtonContainerLayout.setVisibility(View.GONE);
            holder.groupButton.setVisibility(View.GONE);
            holder.buyButton.setVisibility(View.GONE);
            // An assignedId whose text is "null" marks a course not yet owned: only Buy Now is
            // shown, whatever the two switches say.
            if(jsonObject.getString("assignedId") != null && "null".equals(jsonObject.getString("assignedId"))) {
                holder.buyButton.setText("Buy Now");
                holder.buyButton.setBackgroundResource(R.drawable.button_buy_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_buy_bg);
                holder.groupAndBuyButtonContainerLayout.setVisibility(View.VISIBLE);
                holder.buyButton.setVisibility(View.VISIBLE);
            } else {
                // Owned course: the price line becomes the expiry date when one is given, the buy
                // button becomes Upgrade and shows only with BUY_OR_UPGRADE, the group button only
                // with JOIN_GROUP, and the container with either.
                holder.strikeoutPriceTextView.setText("");
                if(ObjectUtil.notNull(expiryDate)) {
                    holder.courseAmount.setText("Expiry Date : " + DateTimeUtil.convertDBDateToUIDate(expiryDate));
                }
                holder.buyButton.setText("Upgrade");
                holder.buyButton.setBackgroundResource(R.drawable.button_upgrade_bg);
                holder.playListButton.setBackgroundResource(R.drawable.button_purchased_bg);
                if (JOIN_GROUP) {
                    holder.groupAndBuyButtonContainerLayout.setVisibility(View.VISIBLE);
                    holder.groupButton.setVisibility(View.VISIBLE);
                }
                if(BUY_OR_UPGRADE) {
                    holder.groupAndBuyButtonContainerLayout.setVisibility(View.VISIBLE);
                    holder.buyButton.setVisibility(View.VISIBLE);
                }

            }

            // Listeners are replaced on every bind so a recycled view opens the course captured
            // for its current row.
            holder.playListButton.setOnClickListener(v -> {
                Intent intent = new Intent(context, CategoryActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("activityName", activityName);
                context.startActivity(intent);
            });

            // Goes through showCourseInfo, which needs the context to be a BasePaymentActivity.
            holder.buyButton.setOnClickListener(v -> showCourseInfo(courseId));

            holder.groupButton.setOnClickListener(v -> {
                // The link must be non-empty and not the text "null"; it is launched only when
                // Util.isInternetConnected reports a connection.
                if(ObjectUtil.notNull(whatsappGroupJoin) && !"null".equals(whatsappGroupJoin)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(whatsappGroupJoin));
                    if(Util.isInternetConnected(context)) {
                        context.startActivity(intent);
                    }
                } else {
                    Util.alertDialog(context, "Opps", "The group is not yet created or added properly.");
                }
            });

            if(latestCourse) {
                // Latest-course cards take 80% of the screen width
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                int width = display.getWidth();
                // For example, a 1080-pixel-wide display gives 864-pixel-wide cards.
                width = (int)(width * 0.8);
                int height = (int)(width * 0.5625);

                ViewGroup.LayoutParams layoutParams = holder.mainLinearLayout.getLayoutParams();
                layoutParams.width = width;
                holder.mainLinearLayout.setLayoutParams(layoutParams);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Throws ClassCastException if the adapter was built with any other kind of context.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity)context).showCourseInfo(courseId);
    }


    @Override
    public int getItemCount() {
        // A null array counts as zero rows.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    @Override
    public Filter getFilter() {
        // Android runs performFiltering on a worker thread and publishResults on the main thread;
        // each call returns a new Filter instance.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();

                if (charString.isEmpty()) {

                    // The full array itself is returned, not a copy, so both fields point to the
                    // same array again.
                    filterResults.values = jsonArrayOriginal;

                } else {

                    JSONArray filteredList = new JSONArray();

                    for (int i=0; i< jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject object = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match on courseName, e.g. "math" matches
                            // "Applied Mathematics"; entries without courseName are logged and
                            // left out.
                            if (object.getString("courseName").toLowerCase().contains(charString.toLowerCase())) {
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
                // Only the shown array is swapped; the full list stays unchanged for the next
                // query.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Views are looked up once per inflated row; both course layouts must contain every one of
     * these ids for binding to find them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView courseName;
        public TextView strikeoutPriceTextView;
        public TextView courseAmount;
        public Button buyButton;
        public Button playListButton;
        public ImageButton groupButton;
        public LinearLayout mainLinearLayout;
        public LinearLayout groupAndBuyButtonContainerLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView)itemView.findViewById(R.id.imageView);
            this.courseName = (TextView)itemView.findViewById(R.id.courseName);
            this.strikeoutPriceTextView = (TextView)itemView.findViewById(R.id.strikeoutPriceTextView);
            this.courseAmount = (TextView)itemView.findViewById(R.id.courseAmount);
            this.buyButton = (Button)itemView.findViewById(R.id.buyButton);
            this.playListButton = (Button)itemView.findViewById(R.id.playListButton);
            this.groupButton = (ImageButton)itemView.findViewById(R.id.groupButton);
            this.mainLinearLayout = (LinearLayout)itemView.findViewById(R.id.mainLinearLayout);
            this.groupAndBuyButtonContainerLayout = (LinearLayout)itemView.findViewById(R.id.groupAndBuyButtonContainerLayout);

        }
    }
}
