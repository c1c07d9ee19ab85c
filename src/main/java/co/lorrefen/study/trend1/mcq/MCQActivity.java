/*
 * Menu screen that lets the user choose between offline and online MCQ tests, each card starting
 * its own activity with no extras.
 */
package co.lorrefen.study.trend1.mcq;

import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.MenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.offline.CreateMCQTestActivity;
import co.lorrefen.study.trend1.mcq.online.OnlineExamListActivity;

public class MCQActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content layout goes through MenuActivity's setFrameView rather than setContentView.
        setFrameView(R.layout.activity_mcqactivity);
        setTitle("MCQ");
        showBackButton();

        // This screen is not finished, so it stays on the back stack under the opened activity.
        findViewById(R.id.offlineCardview).setOnClickListener(view -> {
            startActivity(new Intent(getContext(), CreateMCQTestActivity.class));
        });
        findViewById(R.id.onlineCardview).setOnClickListener(view -> {
            startActivity(new Intent(getContext(), OnlineExamListActivity.class));
        });

    }
}
