/*
 * Shows a paged, searchable list of tests. The "fetchType" extra picks between free tests and the
 * tests of one course. onResume resets pageNumber to 0 and calls callAPI, and the recycler view's
 * load-more listener raises pageNumber and calls callAPI again, so both paths share pageNumber.
 * Each request asks for ten rows: a first page replaces the adapter's rows and later pages append
 * to them. When the "isPurchased" extra is "0", a course panel with a buy button is shown above
 * the list.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.adapter.TestDetailListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListActivity extends MenuActivity {

    /**
     * Zero-based page index sent with each request: reset to 0 on every resume and raised by one
     * on each load-more event, so pages go 0, 1, 2 and on.
     */
    int pageNumber = 0;
    LoadMoreRecyclerView testDetailListRecyclerView;
    TestDetailListAdapter adapter;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    ProgressBar idPBLoading;
    /**
     * Taken from the "courseId" extra, or an empty string when absent, and passed both to the
     * adapter and to the course test list request.
     */
    String courseId;
    TextView courseNameTextView;
    ImageView courseImageView;
    private LinearLayout courseDetailView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_detail_list);
        // The title comes from the "label" extra, and getExtras() is dereferenced directly, so
        // this screen expects to be started with extras.
        setTitle(getIntent().getExtras().getString("label", ""));
        showBackButton();

        courseImageView = (ImageView) findViewById(R.id.courseImageView);
        courseNameTextView = (TextView) findViewById(R.id.courseNameTextView);
        testDetailListRecyclerView = (LoadMoreRecyclerView) findViewById(R.id.testDetailListRecyclerView);
        testDetailListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        resultNotFoundLinearLayout = (LinearLayout) findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = (TextView) findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        idPBLoading = (ProgressBar) findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);

        courseDetailView = (LinearLayout) findViewById(R.id.courseDetailView);
        courseDetailView.setVisibility(View.GONE);

        courseId = getIntent().getExtras().getString("courseId", "");

        // The adapter starts empty, and rows arrive only through addData in callAPI's success
        // callbacks.
        adapter = new TestDetailListAdapter(context, new JSONArray(), courseId);
        testDetailListRecyclerView.setAdapter(adapter);

        // Only the literal string "0" shows the course panel; a missing extra or any other value
        // leaves it hidden as set above.
        if (ObjectUtil.notNull(getIntent().getStringExtra("isPurchased"))
                && getIntent().getStringExtra("isPurchased").equals("0")) {
            String label = getIntent().getExtras().getString("label");
            String imageURL = getIntent().getExtras().getString("imageURL");
            courseDetailView.setVisibility(View.VISIBLE);
            TextView courseNameTextView = (TextView) findViewById(R.id.courseNameTextView);
            ImageView courseImageView = (ImageView) findViewById(R.id.courseImageView);

            courseNameTextView.setText(label);
            // A null or empty URL skips Picasso, so the image view keeps what the layout gives it.
            if (imageURL != null && !"".equals(imageURL)) {
                Picasso.get().load(imageURL).into(courseImageView);
            }
            // The buy button casts the activity context to BasePaymentActivity to open the course
            // info for courseId.
            findViewById(R.id.buyNowButton).setOnClickListener(v -> {
                ((BasePaymentActivity) context).showCourseInfo(courseId);
            });
        }

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                if (adapter != null) {
                    // Filters only the rows already loaded in the adapter; no request is sent
                    // here.
                    adapter.getFilter().filter(searchString);
                }
            }
        });


        // Each load-more event moves to the next page and shows the bottom progress bar, which the
        // notify override hides again.
        testDetailListRecyclerView.setOnLoadMoreListener(() -> {
            pageNumber = pageNumber + 1;
            idPBLoading.setVisibility(View.VISIBLE);
            callAPI();
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resetting to page 0 makes the next callAPI a first-page load, so coming back to this
        // screen rebuilds the list from the start instead of appending.
        pageNumber = 0;
        callAPI();
    }

    private void callAPI() {
        // Only the first page passes the loading flag to RunApi, clears the adapter and hides the
        // not-found panel, or shows errors. Later pages use the bottom progress bar instead.
        boolean loading = pageNumber == 0;
        // The free-test request needs fetchType to be exactly "freeTest"; any other value, or no
        // fetchType, falls through to the course test list for courseId.
        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getString("fetchType", null) != null &&
                getIntent().getExtras().getString("fetchType").equals("freeTest")) {
            // Free tests for the current user, page pageNumber, ten per page.
            new RunApi(TestDetailListActivity.this).post(new UserFunction().freeTest(new AppManager(context).getUserId(), pageNumber, 10), loading, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (loading) {
                            AnimationUtil.animate(context, testDetailListRecyclerView);
                            adapter.clearAll();
                            resultNotFoundLinearLayout.setVisibility(View.GONE);
                        }
                        // Rows from the "test" array are appended. A response without that key
                        // throws JSONException, which is only printed; on a first page the adapter
                        // has already been cleared by then.
                        adapter.addData(jsonObject.getJSONArray("test"));
                        adapter.notifyDataSetChanged();
                        testDetailListRecyclerView.canLoadMore();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override public void onErrorMessage(Context context, String errorMessage) {
                    // Errors on later pages are not shown, so rows already loaded stay visible.
                    if (loading) {
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(errorMessage);
                    }
                }
                // Hides the bottom progress bar shown by the load-more listener, after the base
                // handling.
                @Override public void notify(Context context, String response) {
                    super.notify(context, response);
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        } else {
            // Same paging as the free branch, but for courseId, with an empty string as the third
            // argument.
            new RunApi(TestDetailListActivity.this).post(new UserFunction().testList(new AppManager(this).getUserId(), courseId, "", pageNumber, 10), loading, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (loading) {
                            AnimationUtil.animate(context, testDetailListRecyclerView);
                            adapter.clearAll();
                            resultNotFoundLinearLayout.setVisibility(View.GONE);
                        }
                        adapter.addData(jsonObject.getJSONArray("test"));
                        adapter.notifyDataSetChanged();
                        testDetailListRecyclerView.canLoadMore();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override public void onErrorMessage(Context context, String errorMessage) {
                    if (loading) {
                        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                        resultNotFoundTextView.setText(errorMessage);
                    }
                }
                @Override public void notify(Context context, String response) {
                    super.notify(context, response);
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        }
    }
}
