/*
 * Lists StreamDetail items as tappable boxes that the user can select or deselect, several at
 * once, and reports the choice as a comma-separated id string. Selection lives in each
 * StreamDetail's isSelected field, where "1" means selected: onBindViewHolder draws the box from
 * it, and the click listener flips it and redraws that same holder. getSelectedStream reads the
 * same list, so it reflects every toggle made on the list the adapter was given.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.StreamDetail;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

import java.util.List;

public class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder> {

    private Context context;
    private List<StreamDetail> streamDetailList;
    /**
     * Optional; when present it is notified on every tap, before the selection is flipped.
     */
    private OkCallback okCallback;

    public StreamAdapter(Context context, List<StreamDetail> streamDetailList, OkCallback okCallback) {
        this.context = context;
        this.streamDetailList = streamDetailList;
        this.okCallback = okCallback;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView streamNameTextView, streamDescriptionTextView;
        public ImageView streamImage;
        private RelativeLayout relativeRootView;

        public ViewHolder(View itemView) {

            super(itemView);

            //Init Views
            streamNameTextView = itemView.findViewById(R.id.streamNameTextView);
            streamDescriptionTextView = itemView.findViewById(R.id.streamDescriptionTextView);
            streamImage = itemView.findViewById(R.id.streamImage);
            relativeRootView = itemView.findViewById(R.id.relativeRootView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Inflate the layout
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stream, parent, false);
        ViewHolder viewHolder = new ViewHolder(listItem);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        String name = streamDetailList.get(position).getStreamName();
        String description = streamDetailList.get(position).getDescription();
        String image = streamDetailList.get(position).getStreamImage();
        String isSelected = streamDetailList.get(position).getIsSelected();

        holder.streamNameTextView.setText(name);
        holder.streamDescriptionTextView.setText(description);

        // The stream image is loaded only when a file name is present, appended to
        // UserFunction.STREAM_IMAGE_HOST.
        if (ObjectUtil.notNull(image)) {
            Picasso.get().load(UserFunction.STREAM_IMAGE_HOST + image)
                    .placeholder(R.drawable.ic_list_placeholder_potrate)
                    .into(holder.streamImage);
        }

        // Any value other than "1", including null, is drawn as unselected.
        if (ObjectUtil.notNull(isSelected) && isSelected.equals("1")) {
            holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_selected);
        } else {
            holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_not_selected);

        }

        holder.relativeRootView.setOnClickListener(view -> {

            if (okCallback != null)
                okCallback.onOk();

            // Toggles the stored flag: "1" becomes "0", and anything else, including null or "0",
            // becomes "1".
            streamDetailList.get(position).setIsSelected("1".equals(streamDetailList.get(position).getIsSelected()) ? "0" : "1");

            // The background is updated directly on this holder rather than through a rebind, so
            // only this box is redrawn.
            if (ObjectUtil.notNull(streamDetailList.get(position).getIsSelected()) && streamDetailList.get(position).getIsSelected().equals("1")) {
                holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_selected);
            } else {
                holder.relativeRootView.setBackgroundResource(R.drawable.bg_box_not_selected);
            }
         });

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return streamDetailList != null ? streamDetailList.size() : 0;
    }

    /**
     * Joins the ids of the selected streams in list order with commas; for example, if the streams
     * with ids 3 and 7 are selected, the result is "3,7".
     */
    public String getSelectedStream() {
        // Stays empty when nothing is selected, and the comma is added only before the second and
        // later ids, so there is never a leading or trailing comma.
        String result = "";
        for (StreamDetail streamDetail : streamDetailList) {
            if ("1".equals(streamDetail.getIsSelected())) {
                if (!result.isEmpty()) {
                    result += ",";
                }
                result += streamDetail.getId();
            }
        }
        return result;
    }

}
