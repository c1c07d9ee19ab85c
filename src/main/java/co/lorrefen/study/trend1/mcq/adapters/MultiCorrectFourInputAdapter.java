/*
 * Shows one row per exam question, each with four checkboxes, and reports the checked letters to
 * an AnswerChangeListener after every tap. Each bind sets the question number, a background colour
 * chosen by row parity and the night mode read at construction, and fresh click listeners tied to
 * that position. The answer string is rebuilt from all four checkboxes on every click, so the
 * listener always gets the whole selection rather than a single change. A review button, hidden
 * when mark-for-review is off, tells the listener and flips a per-question flag that picks its
 * icon.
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

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.AnswerChangeListener;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;

/*
 * Recycler view adapter for displaying 4 option multiple correct questions
 * */
public class MultiCorrectFourInputAdapter extends RecyclerView.Adapter<MultiCorrectFourInputAdapter.FourOptionViewHolder>
{
    /**
     * Its total question count sizes both per-question arrays and the item count, so every bound
     * position is a valid index into them.
     */
    Exam exam;
    Context mContext;
    String[] ans;
    /**
     * One flag per question, all false at first, flipped by the review button; it alone decides
     * which review icon is shown.
     */
    boolean[] review;
    /**
     * Read once here, so rows keep the colours of the mode that was active when the adapter was
     * built.
     */
    int nightModeFlags;
    /**
     * Receives the rebuilt answer string for a question on each option click and the position on
     * each review tap.
     */
    AnswerChangeListener listener;
    boolean isMarkForReviewActive;

    public MultiCorrectFourInputAdapter(Context context, Exam exam, AnswerChangeListener listener, boolean isMarkForReviewActive)
    {
        mContext = context;
        this.exam= exam;
        this.listener =listener;
        this.isMarkForReviewActive = isMarkForReviewActive;
        // Masking uiMode keeps only the night bits, which the switch in setFourOptionView compares
        // against the three night constants.
        nightModeFlags = mContext.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        ans = new String[exam.getTotalQuestion()];
        review = new boolean[exam.getTotalQuestion()];

        //initializing the array with empty strings
        for(int i=0;i<exam.getTotalQuestion();i++)
        {
            ans[i]="";
        }

        //filling the review list with false values
        for (int i=0;i<exam.getTotalQuestion();i++)
            review[i]=false;
    }
    @Override
    public FourOptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new FourOptionViewHolder(LayoutInflater.from(mContext).inflate(R.layout.mcq_list_view_option_4_ms,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull FourOptionViewHolder holder, int position)
    {
        holder.setFourOptionView(position);
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder, and its checkbox
     * states, for the same question.
     */
    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemCount()
    {
        return exam.getTotalQuestion();
    }

    public class FourOptionViewHolder extends RecyclerView.ViewHolder
    {
        TextView serial_num;
        LinearLayout layout;
        CheckBox optionA, optionB, optionC, optionD;
        ImageButton mark_for_review;
        public FourOptionViewHolder(View view)
        {
            super(view);
            serial_num=view.findViewById(R.id.tv_serial_num);
            layout=view.findViewById(R.id.layout);
            optionA =view.findViewById(R.id.a);
            optionB =view.findViewById(R.id.b);
            optionC =view.findViewById(R.id.c);
            optionD =view.findViewById(R.id.d);
            mark_for_review =view.findViewById(R.id.ib_mark_for_review);
        }

        /*
        * Function to inflate the view with answer options
        * Initialize the on click listeners for options
        */
        public void setFourOptionView(final int position)
        {
            // Positions are zero-based, so position 0 shows as "1. ".
            serial_num.setText((position +1) +". ");
            // Even rows take the first colour and odd rows the second, giving alternating stripes
            // in either mode.
            switch (nightModeFlags)
            {
                case Configuration.UI_MODE_NIGHT_UNDEFINED:
                case Configuration.UI_MODE_NIGHT_NO:
                    if(position%2==0)
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                    else
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
                    break;
                case Configuration.UI_MODE_NIGHT_YES:
                    if(position%2==0)
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                    else
                        layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                    break;
            }

            // Listeners are replaced on each bind and capture the bound position, so a click
            // reports the question this row now shows.
            optionA.setOnClickListener(view -> checkButton(optionA, position, "a"));
            optionB.setOnClickListener(view -> checkButton(optionB, position, "b"));
            optionC.setOnClickListener(view -> checkButton(optionC, position, "c"));
            optionD.setOnClickListener(view -> checkButton(optionD, position, "d"));


            if(!isMarkForReviewActive) {
                mark_for_review.setVisibility(View.GONE);
            }

            mark_for_review.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The listener is told before the flag flips, so it sees the tap whatever the
                    // current state is.
                    listener.markForReview(position);
                    if(review[position])
                    {
                        review[position] = false;
                        mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_review,null));
                    }
                    else
                    {
                        review[position] = true;
                        mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.ic_review_marked,null));
                    }
                }
            });
        }

        public void onOptionAClick(final int position, View view)
        {
            checkButton(optionA, position, "a");
        }

        public void onOptionBClick(final int position, View view)
        {
            checkButton(optionB, position, "b");
        }

        public void onOptionCClick(final int position, View view)
        {
            checkButton(optionC, position, "c");
        }

        public void onOptionDClick(final int position, View view)
        {
            checkButton(optionD, position, "d");
        }

        /**
         * Reads all four boxes rather than only the one clicked, so the result is the full current
         * selection for the question.
         */
        public void checkButton(CheckBox button, int position, String input)
        {
            String ans ="";

            // A box counts if it is either checked or selected.
            if(optionA.isChecked() || optionA.isSelected())
                ans+="a";

            if(optionB.isChecked() || optionB.isSelected())
                ans+="b";

            if(optionC.isChecked() || optionC.isSelected())
                ans+="c";

            if(optionD.isChecked() || optionD.isSelected())
                ans+="d";

            // Letters are added in a, b, c, d order, so ticking C then A still gives "ac"; with
            // nothing ticked the string passed in is empty.
            listener.onAnswerChange(position, ArrayUtils.sortedString(ans));
        }
    }
}
