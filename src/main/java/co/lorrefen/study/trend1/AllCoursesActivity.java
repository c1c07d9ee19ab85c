/*
 * Shows the user's course list in a searchable, scrolling list. init() asks the server for the
 * current user's courses and, when the reply arrives, wraps its "courses" array in an
 * AllCoursesAdapter and attaches it to the RecyclerView. If the request reports an error, the "not
 * found" panel is shown with the server's message instead. The header search box filters the
 * adapter, which exists only after a successful reply.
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
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllCoursesActivity extends MenuActivity {

    /**
     * Null until the course request succeeds, so the search callback must check it before
     * filtering.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_all_courses);
        setTitle("All Courses");
        showBackButton();

        init();
    }

    private void init() {

        final RecyclerView allCoursesRecyclerView = findViewById(R.id.allCoursesRecyclerView);
        allCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The "not found" panel starts hidden and is shown only from the error callback.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().allCourses(AppManager.getInstance(context).getUserId(), false), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");

                    // The adapter is created here from the reply; each successful reply replaces
                    // the one the search box filters.
                    adapter = new AllCoursesAdapter(context, jsonArray, "allCourse");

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

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                // Text typed before the reply arrives is ignored rather than queued.
                if(adapter!=null) adapter.getFilter().filter(searchString);
            }
        });
    }
}
