/*
 * Lists every saved exam from DatabaseHelper.selectAll, with an empty-state message when there are
 * none. The list is rebuilt from a fresh query on each resume and on onReload, so exams added,
 * answered or deleted on other screens show up.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.MenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.adapters.ExamAdapter;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.mcq.utils.ReloadRecyclerViewListener;

import java.util.ArrayList;

/**
 * All exams list screen
 */
public class ExamListActivity extends MenuActivity implements ReloadRecyclerViewListener {

    RecyclerView recyclerView;
    DatabaseHelper db;
    /**
     * Rows loaded once in onCreate for the first adapter and the empty check; later rebuilds query
     * the database again.
     */
    ArrayList<Exam> list;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_exam_list);
        setTitle("Recent Exams");
        showBackButton();

        db = new DatabaseHelper(this);
        list = db.selectAll();

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ExamAdapter(this, list, this));

        resultNotFoundLinearLayout = (LinearLayout) findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = (TextView) findViewById(R.id.resultNotFoundTextView);

        // A null or empty result keeps the empty-state layout visible and sets its message; its
        // visibility is decided only here, not on reload or resume.
        if (list != null && list.size() > 0) {
            resultNotFoundLinearLayout.setVisibility(View.GONE);
        } else {
            resultNotFoundTextView.setText("You have not attempted any test yet, please attempt test");
        }
    }

    @Override
    public boolean onNavigateUp() {
        return super.onNavigateUp();
    }

    /**
     * Listener callback; a new adapter built from a fresh selectAll makes the list match the
     * database again.
     */
    @Override
    public void onReload() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ExamAdapter(this, db.selectAll(), this));
    }

    @Override
    public void onResume() {
        // Requerying on every resume picks up changes made in other activities while this one was
        // in the background.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ExamAdapter(this, db.selectAll(), this));
        super.onResume();
    }
}
