/*
 * Shows one row per question with five checkboxes A to E, so a question can take several answers,
 * plus an optional mark-for-review button, and reports each change to an AnswerChangeListener. The
 * adapter sets up its per-question ans and review arrays from exam.getTotalQuestion().
 * onBindViewHolder passes each position to setFiveOptionView, which paints the row, wires every
 * box to checkButton and wires the review button to the listener. On each tick or untick,
 * checkButton rebuilds the whole answer from all five boxes and sends its sortedString form, so
 * the listener receives the full answer rather than the single letter tapped.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;

/**
 * Adapter for setting up options and question serial number.
 */


@SuppressWarnings({"deprecation", "ALL"})
public class MultiCorrectFiveInputAdapter extends RecyclerView.Adapter<MultiCorrectFiveInputAdapter.FiveOptionViewHolder> {

    Context mContext;
    int nightModeFlags;
    Exam exam;
    AnswerChangeListener listener;
    boolean isMarkForReviewActive;
    String ans[]; // stores answers as per user's input
    boolean review[]; //stores true if question is marked for review
    public MultiCorrectFiveInputAdapter(Context context, Exam exam, AnswerChangeListener mListener, boolean isMarkForReviewActive) {
        this.mContext = context;
        this.exam = exam;
        this.listener = mListener;
        this.isMarkForReviewActive = isMarkForReviewActive;
        // Only the night bits of uiMode are kept, read once for all rows.
        nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // There is one slot per question, indexed by position: answers start as "" and review
        // flags start as false.
        ans = new String[exam.getTotalQuestion()];
        review = new boolean[exam.getTotalQuestion()];
        for(int i =0; i< exam.getTotalQuestion();i++) ans[i]  = "";
        for(int i =0; i< exam.getTotalQuestion();i++) review[i] = false;
    }

    @Override
    public FiveOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View item = inflater.inflate(R.layout.mcq_list_view_option_5_ms, parent, false);
        return new FiveOptionViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final FiveOptionViewHolder holder, int position) {
        holder.setFiveOptionView(position);
    }

    @Override
    public int getItemCount() {
        return exam.getTotalQuestion();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // A view type per position keeps each holder tied to one question, so the tick states it
        // holds survive rebinding without being restored here.
        return position;
    }

    public class FiveOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        LinearLayout layout;
        CheckBox optionA, optionB, optionC, optionD, optionE;
        ImageButton mark_for_review;


        public FiveOptionViewHolder(View itemView) {
            super(itemView);
            serial_num = itemView.findViewById(R.id.tv_serial_num);
            layout = itemView.findViewById(R.id.layout);
            optionA = itemView.findViewById(R.id.a);
            optionB = itemView.findViewById(R.id.b);
            optionC = itemView.findViewById(R.id.c);
            optionD = itemView.findViewById(R.id.d);
            optionE = itemView.findViewById(R.id.e);
            mark_for_review = itemView.findViewById(R.id.ib_mark_for_review);
        }

        public void setFiveOptionView(final int position) {

            // Position 0 shows as "1. " because the int sum is computed before the concatenation.
            serial_num.setText(position + 1 + ". ");

            // Even positions get the first shade of each pair; other night flags leave the
            // inflated background.
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    if (position % 2 == 0)
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                    else
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    if (position % 2 == 0)
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    else
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
            }



            // Each box passes its own letter, but checkButton reads all five boxes, so the
            // reported answer does not depend on which box was tapped.
            optionA.setOnClickListener(view -> checkButton(optionA, position, "a"));

            optionB.setOnClickListener(view -> checkButton(optionB, position, "b"));

            optionC.setOnClickListener(view -> checkButton(optionC, position, "c"));

            optionD.setOnClickListener(view -> checkButton(optionD, position, "d"));

            optionE.setOnClickListener(view -> checkButton(optionE, position, "e"));

            // With review marking off, the button is hidden while its handler stays set.
            if(!isMarkForReviewActive)mark_for_review.setVisibility(View.GONE);
            mark_for_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.markForReview(position); // this lets us know that a question is marked for review
                    // change its icon to show whether the question is marked for review
                    if(review[position]) {
                        review[position] = false;
                        mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review, null));

                    } else {
                        review[position] = true;
                        mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review_marked, null));
                    }
                }
            });

        }

        /**
         * A CheckBox has already flipped its checked state when its click listener runs, so
         * reading the boxes here gives the state after the tap. Letters are appended in a-to-e
         * order, and a box counts when it is checked or selected. The local ans string is separate
         * from the adapter's ans array. Example: ticking c and then a builds "c" and then "ac";
         * unticking both builds "".
         */
        public void checkButton(CheckBox option,int position, String anOption) {
            // collect every ticked option into one answer string
            String ans = "";
            if (optionA.isChecked() || optionA.isSelected()) ans += "a";
            if (optionB.isChecked() || optionB.isSelected()) ans += "b";
            if (optionC.isChecked() || optionC.isSelected()) ans += "c";
            if (optionD.isChecked() || optionD.isSelected()) ans += "d";
            if (optionE.isChecked() || optionE.isSelected()) ans += "e";
            listener.onAnswerChange(position, ArrayUtils.sortedString(ans));
        }


    }
}
