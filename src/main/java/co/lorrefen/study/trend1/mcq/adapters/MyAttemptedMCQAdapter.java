/*
 * Lists the exams the user has attempted, one numbered row per entry with its title on an
 * alternating white and light grey background. Tapping a row opens OnlineAnalysisActivity with
 * that exam's id as a string and the Exam object itself as extras.
 */
package co.lorrefen.study.trend1.mcq.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.online.OnlineAnalysisActivity;

/*
 * Adapter for displaying past mock tests attempted by user as list in list view mode
 * */
public class MyAttemptedMCQAdapter extends RecyclerView.Adapter<MyAttemptedMCQAdapter.MyViewHolder>
{
    private Context mContext;
    /**
     * Held as given; a null array yields an empty list instead of a crash in getItemCount.
     */
    private Exam[] examList;
    public MyAttemptedMCQAdapter(Context context, Exam[] examList)
    {
        mContext = context;
        this.examList = examList;
    }
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new MyViewHolder(LayoutInflater.from(mContext).inflate(R.layout.mcq_list_view_exam, parent, false));
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        setupLayout(holder, position);
    }
    @Override
    public int getItemViewType(int position)
    {
        // Using the position as view type keeps each holder tied to one row.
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
        return examList!=null?examList.length:0;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView serial_num;
        TextView title;
        LinearLayout layout;

        public MyViewHolder(View view)
        {
            super(view);
            serial_num=view.findViewById(R.id.tv_serial_num);
            title=view.findViewById(R.id.tv_title);
            layout=view.findViewById(R.id.layout);
        }
    }
    private void setupLayout(MyViewHolder holder, final int i)
    {
        holder.title.setText(examList[i].getTitle());
        // Shows a 1-based number, so index 0 reads "1. ".
        holder.serial_num.setText((i+1) +". ");

        if(i%2==0)
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        else
            holder.layout.setBackgroundColor(mContext.getResources().getColor(R.color.light_grey));

        // The listener captures index i, so a tap sends the exam of the row that was bound last.
        holder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(mContext, OnlineAnalysisActivity.class);
                // The id is sent as a string, so the receiving activity must read it as a string
                // extra.
                intent.putExtra("id",String.valueOf(examList[i].getId()));
                // Passing the Exam as an extra needs it to be Parcelable or Serializable.
                intent.putExtra("exam",examList[i]);
                mContext.startActivity(intent);
            }
        });
    }
}
