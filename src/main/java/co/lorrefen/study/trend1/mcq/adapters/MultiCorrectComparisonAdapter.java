/*
 * Shows one row per multi-answer question after an exam, comparing the user's letters with the
 * correct ones, with the marks earned and the review mark. The constructor only keeps the three
 * parallel arrays passed in. onBindViewHolder paints the row, scores it through checkResult, and
 * fills the answer texts and the review icon. The row count comes from the correct-answer array,
 * so the user and review arrays need at least as many entries. checkResult gives full credit for
 * the same letters, and partial credit for fewer letters that are all found among the correct
 * ones.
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

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.ArrayUtils;

@SuppressWarnings({"deprecation", "ALL"})
public class MultiCorrectComparisonAdapter extends RecyclerView.Adapter<MultiCorrectComparisonAdapter.MyViewHolder> {

    Context mContext;
    int nightModeFlags;
    Exam exam;
    String user[];
    String correct[];
    String review[];

    public MultiCorrectComparisonAdapter(Context context, Exam exam, String[] answers, String userAnswers[], String[] review) {
        this.mContext = context;
        this.exam = exam;
        this.user = userAnswers;
        this.correct = answers;
        this.review = review;
        // Keeps only the night bits of uiMode, read once, so every row is shaded from the same
        // value.
        nightModeFlags = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View mView = inflater.inflate(R.layout.mcq_list_view_comparison_ms, parent, false);
        return new MyViewHolder(mView);
    }



    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The int addition happens before the concatenation, so position 0 shows "1. ".
        holder.serialNum.setText(position + 1 + ". ");

        // Even positions get the first shade of each pair; any other night flag leaves the
        // inflated background.
        switch (nightModeFlags) {
            case Configuration.UI_MODE_NIGHT_YES:
                if (position % 2 == 0)
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryDarkNight));
                else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryNight));
                break;
            case Configuration.UI_MODE_NIGHT_NO:
            case Configuration.UI_MODE_NIGHT_UNDEFINED:
                if (position % 2 == 0)
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                else
                    holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
        }

        // The null test comes first, so trim() is never called on null. Blank answers score zero
        // and never reach checkResult.
        if(user[position]==null || user[position].trim().equals("")) {
            holder.marks.setText("      0");
        }
        else if(checkResult(correct,user,position).equalsIgnoreCase("correct")) {
            holder.marks.setText("+" + exam.getMFC());
            holder.marks.setTextColor(Color.GREEN);
        }
        else if(checkResult(correct,user,position).equalsIgnoreCase("partially_correct")) {
            holder.marks.setText("+" + exam.getMFC() / 2.0f);
            holder.marks.setTextColor(Color.GREEN);
        }
        else if(checkResult(correct,user,position).equalsIgnoreCase("wrong")) {
            holder.marks.setText("-" + exam.getMFW());
            holder.marks.setTextColor(mContext.getResources().getColor(R.color.grey));
        }

        // Both answers are trimmed for display; correct[position] must not be null.
        if(user[position]!=null) holder.users.setText(user[position].trim());
        else holder.users.setText("");
        holder.correct.setText(correct[position].trim());
        // Only the exact string "n" counts as unmarked; any other value, including "", shows the
        // marked icon.
        if(review[position].equals("n")) {
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review, null));
        }
        else {
            holder.mark_for_review.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_review_marked, null));
        }
    }

    @Override
    public int getItemCount() {
        return correct.length;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }
    @Override
    public int getItemViewType(int position)
    {
        // A view type per position means a holder is only rebound to the question it was created
        // for.
        return position;
    }

    // Returns "not_attempted", "correct", "partially_correct" or "wrong". The answer is correct
    // when both sortedString forms match, ignoring case. It is wrong when the input has more
    // letters than the correct answer; otherwise the letters are checked one by one. Example with
    // correct "abd": "ab" is partially_correct; "ae" is wrong because e is not a correct letter;
    // "abc" is wrong because the lengths match but the letters differ; "abcd" is wrong for being
    // longer.
    public String checkResult(String[] correctAnswers,String[] inputAnswers,int position){
       if(inputAnswers[position].length()==0) return "not_attempted";
       else if(ArrayUtils.sortedString(correctAnswers[position]).equalsIgnoreCase(ArrayUtils.sortedString(inputAnswers[position]))) return "correct";
       else if(correctAnswers[position].toCharArray().length<inputAnswers[position].toCharArray().length) return "wrong";
       else{
           boolean wrong = false;
           char [] correctChars = ArrayUtils.sortedString(correctAnswers[position]).toCharArray();
           char [] inputChars = ArrayUtils.sortedString(inputAnswers[position]).toCharArray();
           if(correctChars.length != inputChars.length) {
               // every chosen option must be one of the correct ones
               for (int i = 0; i < inputChars.length; i++){
                   // The inner loop sets wrong back to false as soon as a match is found, so after
                   // it, wrong is true only if this input letter matched none of the correct ones.
                   // The outer loop then stops at the first such letter.
                   for (int j = 0; j < correctChars.length; j++) {
                       if(correctChars[j] == inputChars[i]) {
                           wrong = false;
                           break;
                       }
                       else wrong = true;
                   }
                   if(wrong) break;
               }
           }
           else{
               // Here the lengths are equal but the letters differ (the same letters in another
               // order are correct above), so a position that differs after sorting means wrong.
               for (int i = 0; i < inputChars.length; i++){
                   if(correctChars[i] != inputChars[i]) {
                       wrong = true;
                   }
               }
           }
           if (wrong)
               return "wrong";
           else
               return "partially_correct";
       }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView serialNum, marks, correct, users;
        LinearLayout layout;
        ImageButton mark_for_review;

        public MyViewHolder(View itemView) {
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
