/*
 * Lists eBook courses in a two-column grid. The fetchType extra chooses what is fetched: "myEBook"
 * (also the default) asks for the user's own courses, and any other value asks for all courses.
 * Both requests share one callback, which builds an EBookListAdapter from the "courses" array and
 * also hands it the fetch type. The header search filters that adapter. The request is repeated on
 * every onResume, so each return to the screen replaces the adapter with a new one.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.EBookListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import org.json.JSONException;
import org.json.JSONObject;

public class EBookListActivity extends MenuActivity {

    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    RecyclerView courseRecyclerView;
    EBookListAdapter adapter;

    /**
     * Reused by both requests. It touches views assigned in onCreate, which always runs before the
     * first onResume calls callAPI.
     */
    ApiCallback apiCallback = new ApiCallback() {
        @Override
        public void onSuccess(JSONObject jsonObject) {
            try {
                // Uses the same "myEBook" default as callAPI, so the adapter and the request agree
                // when the extra is missing.
                adapter = new EBookListAdapter(context, jsonObject.getJSONArray("courses"), getIntent().getExtras().getString("fetchType", "myEBook"));
                courseRecyclerView.setAdapter(adapter);

                AnimationUtil.animate(context, courseRecyclerView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onErrorMessage(Context context, String errorMessage) {
            resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
            resultNotFoundTextView.setText(errorMessage);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook_list);

        // The title comes from the label extra, or is empty when that extra is missing.
        setTitle(getIntent().getExtras().getString("label", ""));
        showBackButton();

        courseRecyclerView = findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        courseRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(courseRecyclerView.getContext()));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden at the start and only shown by onErrorMessage.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(final String searchString) {
                // adapter stays null until the first response, so typing before then does nothing.
                if (adapter != null) {
                    adapter.getFilter().filter(searchString);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here instead of in onCreate refreshes the list each time the activity comes
        // back to the foreground.
        callAPI();
    }

    private void callAPI() {
        // For example, fetchType "allEBook", as sent by EBookSeriesActivity, fails this check and
        // falls through to allCourses.
        if (getIntent().getExtras().getString("fetchType", "myEBook").equals("myEBook")) {
            new RunApi(this).post(new UserFunction().myCourses(new AppManager(this).getUserId(), true), apiCallback);
        } else {
            new RunApi(this).post(new UserFunction().allCourses(new AppManager(this).getUserId(), true), apiCallback);
        }
    }
}
