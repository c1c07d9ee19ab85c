/*
 * Lists saved exams and routes a tap on a row to the next screen for that exam; a long press asks
 * whether to delete it. The opened screen receives the exam id as a string extra named "id".
 * Deletion goes through DatabaseHelper and then calls ReloadRecyclerViewListener.onReload. The
 * adapter's own list is left untouched here, so the rows shown after a delete come from whatever
 * onReload does.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.offline.AnalysisActivity;
import co.lorrefen.study.trend1.mcq.offline.AnswerInputActivity;
import co.lorrefen.study.trend1.mcq.offline.MultipleCorrectAnswerInputActivity;
import co.lorrefen.study.trend1.mcq.utils.ReloadRecyclerViewListener;

import java.util.ArrayList;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.MyViewHolder> {
    Context mContext;
    ArrayList<Exam> list;
    /**
     * Created per adapter from the context passed in; the shown code uses it only to delete exams.
     */
    DatabaseHelper db;
    ReloadRecyclerViewListener listener;

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A view type per position stops holder reuse across positions, which the click listeners
     * depend on because they capture the position they were bound with.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public ExamAdapter(Context context, ArrayList<Exam> list, ReloadRecyclerViewListener listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
        this.db = new DatabaseHelper(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.mcq_list_view_exam, viewGroup, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        setupLayout(holder, position);
    }

    private void setupLayout(MyViewHolder holder, final int position) {
        holder.title.setText(list.get(position).getTitle());
        holder.serial_num.setText(String.valueOf(position + 1) + ". ");
        // Alternate rows are white and light grey regardless of night mode.
        if (position % 2 == 0) {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        } else {
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Routing ignores case. Any status other than "answered" opens AnalysisActivity.
                // An answered exam opens answer input, e.g. status "Answered" with type "MULTIPLE"
                // goes to MultipleCorrectAnswerInputActivity, and any other type goes to
                // AnswerInputActivity.
                if (!list.get(position).getExamStatus().equalsIgnoreCase("answered")) {
                    intent = new Intent(mContext, AnalysisActivity.class);
                } else {
                    if (list.get(position).getQuestionType().equalsIgnoreCase("multiple")) {
                        intent = new Intent(mContext, MultipleCorrectAnswerInputActivity.class);
                    } else {
                        intent = new Intent(mContext, AnswerInputActivity.class);
                    }
                }
                // The id is converted to a string, so the receiving screen must read it as a
                // string extra.
                intent.putExtra("id", String.valueOf(list.get(position).getId()));
                mContext.startActivity(intent);
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                confirmDelete(list.get(position));
                // Returning true consumes the long press so the click listener does not also fire.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView serial_num;
        TextView title;
        LinearLayout layout;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            serial_num = itemView.findViewById(R.id.tv_serial_num);
            title = itemView.findViewById(R.id.tv_title);
            layout = itemView.findViewById(R.id.layout);
        }
    }

    /**
     * Shows a cancellable confirmation naming the exam. No only dismisses; Yes deletes the exam,
     * dismisses and asks the listener to reload.
     */
    public void confirmDelete(final Exam exam) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.mcq_dialog_delete_exam_result);
        dialog.setCancelable(true);

        TextView text = dialog.findViewById(R.id.tv_exam_name);
        text.setText(String.valueOf(exam.getTitle()));

        Button no = dialog.findViewById(R.id.btn_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button yes = dialog.findViewById(R.id.btn_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete happens before the reload so the reloaded data no longer contains the
                // exam.
                db.deleteExam(exam.getId());
                dialog.dismiss();
                listener.onReload();
            }
        });

        // The transparent background lets the layout's own shape show. Copying the current
        // attributes before widening to MATCH_PARENT keeps the gravity and dim flag set just
        // above.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);

        dialog.show();
    }

}
