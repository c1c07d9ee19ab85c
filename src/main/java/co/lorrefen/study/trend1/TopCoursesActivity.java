/*
 * Lists top courses for the current user. init posts a topCourses request with the user id and
 * false, then fills the list with an AllCoursesAdapter tagged "allCourse", or shows the server's
 * error in the empty-state view. The views are locals that the callback captures, so nothing is
 * kept on the activity between loads.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.AllCoursesAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopCoursesActivity extends MenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_top_courses);
        setTitle("Top Courses");
        showBackButton();

        init();
    }

    private void init() {
        RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Empty state starts hidden and shows only if the request reports an error.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        // The second argument is passed as false; its meaning lives in UserFunction.topCourses.
        new RunApi(context).post(new UserFunction().topCourses(AppManager.getInstance(context).getUserId(),false), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");
                    // A missing "courses" key throws and is only logged, leaving the list empty
                    // with no message shown.
                    AllCoursesAdapter adapter = new AllCoursesAdapter(context, jsonArray,"allCourse");
                    allCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, allCoursesRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });

    }
}
