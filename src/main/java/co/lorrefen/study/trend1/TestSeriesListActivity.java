/*
 * Shows a paged, searchable list of test series courses. Their kind comes from the "fetchType"
 * extra, which defaults to "myTest" when absent. onResume resets pageNumber to 0 and calls
 * callAPI, and the recycler view's load-more listener raises pageNumber and calls it again, so
 * both paths share pageNumber. Each request asks for ten courses: a first page replaces the
 * adapter's rows and later pages append.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.adapter.TestSeriesListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestSeriesListActivity extends MenuActivity {

    /**
     * Zero-based page index; 0 marks a fresh load.
     */
    int pageNumber = 0;
    LoadMoreRecyclerView courseRecyclerView;
    TestSeriesListAdapter adapter;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    ProgressBar idPBLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series_list);
        setTitle(getIntent().getExtras().getString("label", ""));
        showBackButton();

        courseRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.courseRecyclerView);
        courseRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout = (LinearLayout) findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = (TextView) findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = (ProgressBar) findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);

        // The same "myTest" default is used here and in callAPI, so the adapter and the request
        // agree when the extra is missing.
        adapter = new TestSeriesListAdapter(context, new JSONArray(), getIntent().getExtras().getString("fetchType", "myTest"), false);
        courseRecyclerView.setAdapter(adapter);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                if (adapter != null) {
                    // Filters only the rows already in the adapter; no request is sent.
                    adapter.getFilter().filter(searchString);
                }
            }
        });


        // Shows the bottom progress bar before requesting the next page; the notify override hides
        // it.
        courseRecyclerView.setOnLoadMoreListener(() -> {
            pageNumber = pageNumber + 1;
            idPBLoading.setVisibility(View.VISIBLE);
            callAPI();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume starts again from page 0, so the list is rebuilt rather than extended.
        pageNumber = 0;
        callAPI();
    }

    private void callAPI() {
        // Only the first page passes the loading flag, clears the rows and hides the not-found
        // panel, or shows it on error.
        boolean loading = pageNumber == 0;
        new RunApi(TestSeriesListActivity.this).post(new UserFunction().testCourseList(new AppManager(this).getUserId(), getIntent().getExtras().getString("fetchType", "myTest"), "", pageNumber, 10), loading, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (loading) {
                        AnimationUtil.animate(context, courseRecyclerView);
                        adapter.clearAll();
                        resultNotFoundLinearLayout.setVisibility(View.GONE);
                    }
                    // Courses come from the "courses" array. A missing key throws JSONException,
                    // which is only printed, after a first page has already cleared the rows.
                    adapter.addData(jsonObject.getJSONArray("courses"));
                    adapter.notifyDataSetChanged();
                    courseRecyclerView.canLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


            // Hides the bottom progress bar after the base handling.
            @Override public void notify(Context context, String response) {
                super.notify(context, response);
                idPBLoading.setVisibility(View.GONE);
            }

            // Errors on later pages are not shown, so rows already loaded stay visible.
            @Override public void onErrorMessage(Context context, String errorMessage) {
                if (loading) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(errorMessage);
                }
            }
        });
    }
}
