/*
 * Renders one answer row per exam question, with five radio options a to e and an optional
 * mark-for-review button. Each tap goes through checkButton, which keeps at most one option
 * selected in the row, stores the letter (or "" when cleared) in ans and reports it to
 * AnswerChangeListener.onAnswerChange. The review button reports the position to markForReview and
 * flips the row's flag and icon. Rows alternate background by position and by the night-mode flag
 * read in the constructor.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

public class FiveInputAdapter extends RecyclerView.Adapter<FiveInputAdapter.FiveOptionViewHolder> {

    Context mContext;
    int nightModeFlags;
    Exam exam;
    AnswerChangeListener listener;
    /**
     * Current answer per question, where "" means unanswered.
     */
    String[] ans;
    boolean isMarkForReviewActive;    // when false the mark-for-review button is hidden
    boolean[] review;     // array for mark for review...

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position is its own view type, so holders are not reused across positions and the
     * listeners set during bind keep the right position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public FiveInputAdapter(Context context, Exam exam, AnswerChangeListener listener, boolean isMarkForReviewActive) {
        this.mContext = context;
        this.exam = exam;
        this.listener = listener;
        this.isMarkForReviewActive = isMarkForReviewActive;
        nightModeFlags =
                context.getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;

        //creating new array to store that answer
        ans = new String[exam.getTotalQuestion()];
        // Both arrays get getTotalQuestion entries, the same count getItemCount returns, so every
        // bound position indexes them in range.
        review = new boolean[exam.getTotalQuestion()];
        //giving default ans to the array
        for (int i = 0; i < exam.getTotalQuestion(); i++) {
            ans[i] = "";
        }
        for(int i = 0 ; i<exam.getTotalQuestion();i++){
            review[i] = false;
        }
    }

    @NonNull
    @Override
    public FiveOptionViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.mcq_list_view_option_5, viewGroup, false);

        return new FiveOptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FiveOptionViewHolder holder, final int position) {
        holder.setFiveOptionView(position);
    }

    @Override
    public int getItemCount() {
        return exam.getTotalQuestion();
    }

    public class FiveOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        ImageButton mark_for_review;
        LinearLayout layout;
        RadioButton optionA, optionB, optionC, optionD, optionE;

        /**
         * The option views with ids a to e match the letters that checkButton reports.
         */
        public FiveOptionViewHolder(@NonNull View itemView) {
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
            serial_num.setText(String.valueOf(position + 1) + ". ");
            // Even rows get the darker shade, e.g. position 1 (shown as "2. ") gets
            // colorPrimaryNight at night and light_grey otherwise.
            switch (nightModeFlags) {
                case Configuration.UI_MODE_NIGHT_YES:
                    if (position % 2 == 0) {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                    } else {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                    }
                    break;

                case Configuration.UI_MODE_NIGHT_NO:
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                    if (position % 2 == 0) {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    } else {
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
                    }
                    break;
            }
            // Listeners are replaced on every bind and capture that bind's position.
            optionA.setOnClickListener(view -> {
                checkButton(optionA, position, "a");
            });

            optionB.setOnClickListener(view -> {
                checkButton(optionB, position, "b");
            });
            optionC.setOnClickListener(view -> {
                checkButton(optionC, position, "c");
            });
            optionD.setOnClickListener(view -> {
                checkButton(optionD, position, "d");
            });
            optionE.setOnClickListener(view -> {
                checkButton(optionE, position, "e");
            });

            // In the shown code, visibility is only set to GONE here and never set back to
            // VISIBLE.
            if (!isMarkForReviewActive) {
                mark_for_review.setVisibility(View.GONE);
            }
            mark_for_review.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is told before the local flag flips. The flag then chooses the
                    // icon, so tapping twice returns the button to ic_review.
                    listener.markForReview(position);
                    if(review[position]){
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
         * The selected flag, not the checked state, records the prior choice: by the time onClick
         * runs, a tap has already checked the RadioButton, and a RadioButton cannot uncheck
         * itself. Tapping b selects it and reports "b"; tapping b again clears every option and
         * reports ""; tapping c after b clears b and reports "c".
         */
        public void checkButton(RadioButton button, int position, String option) {
            if (button.isSelected()) {
                uncheckAll();
                button.setSelected(false); //uncheck
                button.setChecked(false); //uncheck
                listener.onAnswerChange(position, "");
                ans[position] = "";
            } else {
                // Clearing every option first keeps the five options exclusive within the row.
                uncheckAll();
                listener.onAnswerChange(position, option);
                ans[position] = option;
                button.setSelected(true); //check
                button.setChecked(true); //check
            }
        }

        /**
         * Both the checked and selected states are cleared, because checkButton reads selected to
         * decide the toggle.
         */
        private void uncheckAll() {
            optionA.setChecked(false);
            optionB.setChecked(false);
            optionC.setChecked(false);
            optionD.setChecked(false);
            optionE.setChecked(false);
            optionA.setSelected(false);
            optionB.setSelected(false);
            optionC.setSelected(false);
            optionD.setSelected(false);
            optionE.setSelected(false);
        }
    }
}
