/*
 * Shows one row per exam question with four radio options A to D and an optional mark-for-review
 * button, and reports each choice to an AnswerChangeListener. The adapter sizes its per-question
 * ans and review arrays from exam.getTotalQuestion() when it is built. onBindViewHolder hands each
 * row's position to the holder's setFourOptionView, which paints the row, wires the option clicks
 * to checkButton and wires the review button to the listener. Both listener callbacks take the
 * zero-based question position. checkButton keeps at most one option per row chosen and reports ""
 * when the chosen one is tapped again.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;

/**
 * Adapter for setting up options and question serial number.
 */


@SuppressWarnings({"deprecation", "ALL"})
public class FourInputAdapter extends RecyclerView.Adapter<FourInputAdapter.FourOptionViewHolder> {

    Context mContext;
    int nightModeFlags;
    Exam exam;
    AnswerChangeListener listener;
    boolean isMarkForReviewActive;
    String ans[]; // stores answers as per user's input
    boolean review[]; //stores true if question is marked for review
    public FourInputAdapter(Context context, Exam exam, AnswerChangeListener mListener, boolean isMarkForReviewActive) {
        this.mContext = context;
        this.exam = exam;
        this.listener = mListener;
        this.isMarkForReviewActive = isMarkForReviewActive;
        // Keeps only the night bits of uiMode (UI_MODE_NIGHT_YES, _NO or _UNDEFINED). They are
        // read once here, so every row is painted from the same value.
        nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // Both arrays hold one slot per question, indexed by adapter position. getItemCount also
        // reads exam.getTotalQuestion(), so positions stay in range only while that count matches
        // the size read here.
        ans = new String[exam.getTotalQuestion()];
        review = new boolean[exam.getTotalQuestion()];
        // Every answer starts as the empty string, the same value checkButton writes when a choice
        // is cleared, and every review flag starts as unmarked.
        for(int i =0; i< exam.getTotalQuestion();i++) ans[i]  = "";
        for(int i =0; i< exam.getTotalQuestion();i++) review[i] = false;
    }

    @Override
    public FourOptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View item = inflater.inflate(R.layout.mcq_list_view_option_4, parent, false);
        return new FourOptionViewHolder(item);
    }

    @Override
    public void onBindViewHolder(final FourOptionViewHolder holder, int position) {
        holder.setFourOptionView(position);
    }

    @Override
    public int getItemCount() {
        return exam.getTotalQuestion();
    }

    @Override
    public long getItemId(int position) {
        // The adapter position doubles as the item id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each question its own view type, so RecyclerView only
        // reuses a holder for the position it was created for. That is why setFourOptionView never
        // resets the option or review-icon state when it rebinds.
        return position;
    }

    public class FourOptionViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        LinearLayout layout;
        RadioButton optionA, optionB, optionC, optionD;
        ImageButton mark_for_review;


        public FourOptionViewHolder(View itemView) {
            super(itemView);
            serial_num = itemView.findViewById(R.id.tv_serial_num);
            layout = itemView.findViewById(R.id.layout);
            optionA = itemView.findViewById(R.id.a);
            optionB = itemView.findViewById(R.id.b);
            optionC = itemView.findViewById(R.id.c);
            optionD = itemView.findViewById(R.id.d);
            mark_for_review = itemView.findViewById(R.id.ib_mark_for_review);
        }

        public void setFourOptionView(final int position) {

            // The int addition runs before the string concatenation, so position 0 shows as "1. ".
            serial_num.setText(position + 1 + ". ");

            // Even positions (questions 1, 3, ...) get the first shade of each pair. Any flag
            // value other than the three cases leaves the row background as inflated.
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



            // Each listener captures this row's position and the letter it reports; the four
            // handlers differ only in button and letter.
            optionA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkButton(optionA, position, "a");
                }
            });

            optionB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkButton(optionB, position, "b");
                }
            });

            optionC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkButton(optionC, position, "c");
                }
            });

            optionD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkButton(optionD, position, "d");
                }
            });

            // When review marking is off, the button is hidden, though its click handler below is
            // still set.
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
         * Chooses between clearing and choosing by the selected flag, because a RadioButton is
         * already checked by the time its click listener runs, so isChecked cannot tell a first
         * tap from a repeat. Example: tapping b on question 3 reports (2, "b"); tapping b again
         * reports (2, "") and leaves all four buttons unchecked.
         */
        public void checkButton(RadioButton optionX, int position, String anOption){// optionX is a, b c or d
            // This is a repeat tap on the current choice, so everything is cleared, including the
            // checked state the click itself just set.
            if (optionX.isSelected()) {
                optionA.setChecked(false);
                optionB.setChecked(false);
                optionC.setChecked(false);
                optionD.setChecked(false);
                optionA.setSelected(false);
                optionB.setSelected(false);
                optionC.setSelected(false);
                optionD.setSelected(false);
                optionX.setSelected(false);
                optionX.setChecked(false);
                listener.onAnswerChange(position, "");
                ans[position] = "";
            } else {
                // For a new choice, all four buttons are cleared first so any earlier choice in
                // this row is undone, and then only the tapped one is marked.
                optionA.setChecked(false);
                optionB.setChecked(false);
                optionC.setChecked(false);
                optionD.setChecked(false);
                optionA.setSelected(false);
                optionB.setSelected(false);
                optionC.setSelected(false);
                optionD.setSelected(false);
                listener.onAnswerChange(position, anOption);
                ans[position] = anOption;
                optionX.setSelected(true);
                optionX.setChecked(true);
            }
        }
    }
}
