/*
 * Binds a JSONArray of banner objects to a RecyclerView of rounded images and turns each banner
 * tap into navigation. onBindViewHolder loads each banner picture from
 * UserFunction.BANNER_IMAGE_HOST plus its bannerPic with Picasso, then sets a click listener that
 * reads redirectType. A course redirect opens CategoryActivity when the course is purchased and
 * the hosting BasePaymentActivity's course info when it is not, while a URL redirect hands
 * redirectURL to an ACTION_VIEW intent.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.type.RedirectType;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SlidingViewPageAdapter extends RecyclerView.Adapter<SlidingViewPageAdapter.ViewHolder>{

    /**
     * Each element must be a JSON object with bannerPic, courseId, isPurchased, redirectType and
     * redirectURL.
     */
    private JSONArray jsonArray;
    private Context context;
    private LayoutInflater inflater;

    String coursePrice;
    String coursePackageId;


    public SlidingViewPageAdapter(Context context, JSONArray jsonArray) {
        this.context = context;
        this.jsonArray = jsonArray;
        inflater = LayoutInflater.from(context);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView slidingImageView;

        // We also create a constructor that accepts the entire item row
        // and does the view lookups to find each subview
        public ViewHolder(View itemView) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            slidingImageView = itemView.findViewById(R.id.slidingImageView);
        }
    }


    @Override
    public SlidingViewPageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.sliding_image_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SlidingViewPageAdapter.ViewHolder holder, int position) {

        try {
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            final String bannerURL = UserFunction.BANNER_IMAGE_HOST + jsonObject.getString("bannerPic");

            // All four keys are read with getString, so a banner missing any of them gets its
            // image loaded but no click listener, since the JSONException skips the rest of the
            // binding.
            final String courseId = jsonObject.getString("courseId");
            final String isPurchased = jsonObject.getString("isPurchased");
            final String redirectType = jsonObject.getString("redirectType");
            final String redirectURL = jsonObject.getString("redirectURL");

            Picasso.get().load(bannerURL)
                    .placeholder(R.drawable.ic_list_placeholder)
                    .into(holder.slidingImageView);

            holder.slidingImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The redirect is skipped when redirectType fails either ObjectUtil check, so
                    // such a banner does nothing when tapped.
                    if (ObjectUtil.notNull(redirectType) && ObjectUtil.jsonStringNotNull(redirectType)) {

                        // redirectType is parsed as an integer and compared with the RedirectType
                        // values, so it must be a numeric string; a value that matches neither
                        // type leaves the tap with no effect.
                        if (Integer.parseInt(redirectType) == RedirectType.REDIRECT_TO_COURSE.getType()) {

                            if (isPurchased.equals("1")) {
                                Intent intent = new Intent(context, CategoryActivity.class);
                                intent.putExtra("courseId", courseId);
                                // The course screen is opened in "allCourse" mode, with the
                                // banner's courseId as its course.
                                intent.putExtra("activityName", "allCourse");
                                context.startActivity(intent);
                            } else  {
                                showCourseInfo(courseId);
                            }

                        } else if (Integer.parseInt(redirectType) == RedirectType.REDIRECT_TO_URL.getType()) {

                            //open browser
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // The URL is handed to the system as a generic view action, so
                            // whichever installed app handles it opens the link.
                            intent.setData(Uri.parse(redirectURL));
                            context.startActivity(intent);
                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null array yields zero banners instead of throwing.
        return jsonArray != null ? jsonArray.length() : 0;
    }

    /**
     * Casts the adapter's context, so this works only when the adapter was built with a
     * BasePaymentActivity.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity) context).showCourseInfo(courseId);
    }
}
