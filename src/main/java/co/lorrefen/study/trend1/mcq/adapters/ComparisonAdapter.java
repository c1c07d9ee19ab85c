/*
 * Lists one row per question, comparing the correct answer with the user's answer and showing the
 * marks earned and whether the question was marked for review. The three arrays are parallel and
 * indexed by question position. The row count comes from correct, so user and review must be at
 * least that long. Rows alternate background colours chosen from the night-mode flag read once in
 * the constructor.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;

public class ComparisonAdapter extends RecyclerView.Adapter<ComparisonAdapter.MyViewHolder> {

    Context mContext;
    int nightModeFlags;
    Exam exam;
    String user[];
    String correct[];
    String review[];

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Giving each position its own view type stops RecyclerView from reusing a holder across
     * positions, so a bound row never carries another question's colours or text.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public ComparisonAdapter(Context context, Exam exam, String[] correct, String user[], String[] review) {
        this.mContext = context;
        this.exam = exam;
        this.user = user;
        this.correct = correct;
        this.review = review;
        // Masked down to one of the UI_MODE_NIGHT_* values that onBindViewHolder switches on.
        nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.mcq_list_view_comparison, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        holder.serialNum.setText(String.valueOf(position + 1) + ". ");
        // Even positions get the darker shade, e.g. the first row (position 0, shown as "1. ")
        // uses colorPrimaryDarkNight at night and white otherwise.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                if (position % 2 == 0) {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                } else {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                }
                break;

            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                if (position % 2 == 0) {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
                }
                break;
        }
        // A null or blank user answer scores "   0". Otherwise both answers are compared after
        // trimming, so correct "b " and user "b" earns +MFC in green and any mismatch earns -MFW
        // in red. correct must be non-null wherever the user answered.
        if (user[position] != null && !user[position].trim().equals("")) {
            if (correct[position].trim().equals(user[position].trim())) {
                holder.marks.setText("+" + exam.getMFC());
                holder.marks.setTextColor(Color.GREEN);
            } else {
                holder.marks.setText("-" + exam.getMFW());
                holder.marks.setTextColor(Color.RED);
            }
        } else {
            holder.marks.setText("   0");
        }
        // A null correct answer leaves this text view as inflated rather than clearing it.
        if (correct[position] != null) {
            holder.correct.setText(correct[position].trim());
        }
        if (user[position] != null) {
            holder.users.setText(user[position].trim());
        } else {
            holder.users.setText("");
        }

        // Only the exact value "n" shows the unmarked icon; any other value shows the marked one,
        // and review entries must be non-null.
        if (review[position].equals("n")) {
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review, null));    //mark for review
        } else {
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review_marked, null));    //mark for review
        }

    }

    @Override
    public int getItemCount() {
        return correct.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView serialNum;
        TextView marks;
        TextView correct;
        TextView users;
        ImageButton mark_for_review;
        LinearLayout layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            serialNum = itemView.findViewById(R.id.tv_serial_num);
            marks = itemView.findViewById(R.id.tv_marks);
            correct = itemView.findViewById(R.id.correct);
            users = itemView.findViewById(R.id.your);
            layout = itemView.findViewById(R.id.layout);
            mark_for_review = itemView.findViewById(R.id.ib_mark_for_review);
        }
    }
}
