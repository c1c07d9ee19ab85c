/*
 * Lists the signed-in user's courses inside the MenuActivity shell. onCreate places the layout,
 * sets the title and back button, then init posts a myCourses request for the stored user id. On
 * success, the response's "courses" array feeds an AllCoursesAdapter on the RecyclerView. On
 * error, the server message appears in a not-found panel. Text typed in the header search is
 * passed to the adapter's filter.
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

public class MyCoursesActivity extends MenuActivity {
    /**
     * Null until the request succeeds; the search callback checks for this, so typing before the
     * response arrives does nothing.
     */
    AllCoursesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it binds the content frame and header that the
        // next three calls use.
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_my_courses);
        setTitle("My Courses");
        showBackButton();
        init();
    }

    private void init() {
        RecyclerView myCoursesRecyclerView = findViewById(R.id.myCoursesRecyclerView);
        myCoursesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Kept hidden unless the error callback shows it with the server's message.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        java.util.Map<String, String> jsonRequest = new UserFunction().myCourses(AppManager.getInstance(context).getUserId(), false);
        new RunApi(context).post(jsonRequest, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // A response without "courses" throws JSONException, which is only printed,
                    // leaving the list empty and the not-found panel hidden.
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");

                    adapter = new AllCoursesAdapter(context, jsonArray, "myCourse");
                    myCoursesRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, myCoursesRecyclerView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String msg) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(msg);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String textToSearch) {
                // Each text change, including the empty string sent when search closes, refilters
                // the current adapter.
                if (adapter != null)
                    adapter.getFilter().filter(textToSearch);
            }
        });
    }
}
