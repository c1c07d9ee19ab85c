/*
 * Shows a paged list of tests for a course in a LoadMoreRecyclerView backed by one
 * TestDetailListAdapter, which is created empty in onViewCreated. Each onResume resets pageNumber
 * to 0 and calls callAPI, which posts testList with a page size of 10. Reaching the end of the
 * list increments pageNumber and calls callAPI again. Responses append their "test" array to the
 * same adapter, so the adapter, pageNumber and the not-found panel are state shared across
 * requests. Search text filters the adapter, and a purchase path starts RazorPayActivity and
 * reacts to its result.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RazorPayActivity;
import co.lorrefen.study.trend1.adapter.TestDetailListAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragmentTabView extends BaseFragment {

    /**
     * Created once per view and reused for every page, so rows from earlier pages stay until a
     * page 0 response clears them.
     */
    TestDetailListAdapter adapter;
    LoadMoreRecyclerView testDetailListRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    /**
     * Hidden at start; it is shown when a further page is requested and hidden again in notify.
     */
    ProgressBar idPBLoading;
    /**
     * Zero-based page index. Page 0 is the only one that clears the adapter and hides or shows the
     * not-found panel.
     */
    int pageNumber = 0;
    /**
     * Read from the arguments with "" as the default, then shared by the adapter and every
     * testList request.
     */
    String courseId;

    /**
     * Stores the three strings as arguments. onViewCreated and callAPI later read courseId and
     * categoryId back from them.
     */
    public static TestFragmentTabView newInstance(String activityName,String courseId, String categoryId){
        TestFragmentTabView fragment = new TestFragmentTabView();
        Bundle bundle = new Bundle();
        bundle.putString("activityName", activityName);
        bundle.putString("courseId", courseId);
        bundle.putString("categoryId", categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_test_tabview,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        testDetailListRecyclerView = view.findViewById(R.id.testDetailListRecyclerView);
        testDetailListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        idPBLoading = view.findViewById(R.id.idPBLoading);
        idPBLoading.setVisibility(View.GONE);

        courseId = getArguments().getString("courseId","");
        // Starts with an empty array so the list has an adapter before any response; rows arrive
        // only through addData.
        adapter = new TestDetailListAdapter(context,new JSONArray(), courseId);
        testDetailListRecyclerView.setAdapter(adapter);

        // pageNumber is advanced before the request is sent. After page 0, the first trigger asks
        // for page 1 and the next asks for page 2.
        testDetailListRecyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                pageNumber++;
                // Only further pages show the spinner; the page 0 request from onResume does not.
                idPBLoading.setVisibility(View.VISIBLE);
                callAPI();
            }
        });
    }


    private void callAPI(){
        // pageNumber is read when the request is built and sent with the user id, courseId,
        // categoryId (default "") and a page size of 10.
        new RunApi(getContext()).post(new UserFunction().testList(new AppManager(getContext()).getUserId(),courseId, getArguments().getString("categoryId", ""), pageNumber, 10), false, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {

                    // Clearing inside the success path keeps the old rows on screen until a fresh
                    // page 0 has actually arrived.
                    if(pageNumber == 0) {
                        AnimationUtil.animate(context, testDetailListRecyclerView);
                        adapter.clearAll();
                        resultNotFoundLinearLayout.setVisibility(View.GONE);
                    }
                    // If the "test" key is missing, the exception skips notifyDataSetChanged and
                    // canLoadMore for this response.
                    adapter.addData(jsonObject.getJSONArray("test"));
                    adapter.notifyDataSetChanged();
                    // Reached only after a page has been added; error replies and parse failures
                    // never call it.
                    testDetailListRecyclerView.canLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String message) {
                // An error on a later page leaves the existing rows in place, and pageNumber stays
                // at the page that was just requested.
                if (pageNumber == 0) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }
            }

            @Override
            public void notify(Context context, String message) {
                super.notify(context, message);
                // Hides the spinner that onLoadMore showed.
                idPBLoading.setVisibility(View.GONE);
            }
        });
    }


    /**
     * The first request is made here rather than in onViewCreated. It repeats on every resume from
     * page 0, so returning to the tab replaces the rows rather than appending a page again.
     */
    @Override
    public void onResume() {
        super.onResume();
        pageNumber = 0;
        callAPI();
    }


    /**
     * Starts RazorPayActivity with the course fields as string extras; its result comes back to
     * onActivityResult under code 9999.
     */
    public void callPayment(String courseId, String courseName, String coursePrice, String coursePackageId) {
        Intent razorIntent = new Intent(getContext(), RazorPayActivity.class);
        razorIntent.putExtra("courseId", courseId);
        razorIntent.putExtra("courseName", courseName);
        razorIntent.putExtra("coursePrice", coursePrice);
        razorIntent.putExtra("coursePackageId", coursePackageId);
        startActivityForResult(razorIntent, 9999);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9999) {
            // A successful purchase needs both RESULT_OK and a true "payment" extra. An OK result
            // with false shows nothing.
            if (resultCode == Activity.RESULT_OK) {
                boolean payment = data.getBooleanExtra("payment", false);
                if (payment) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");
                    // OK closes the dialog, restarts DashboardActivity with the clear-top and
                    // clear-task flags, and finishes the host activity.
                    dialog.findViewById(R.id.okButton).setOnClickListener(v -> {
                        dialog.dismiss();
                        Intent dashBoardIntent = new Intent(getContext(), DashboardActivity.class);
                        dashBoardIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(dashBoardIntent);
                        getActivity().finish();
                    });
                    dialog.show();
                }

            } else {
                // Every non-OK result for 9999 is reported as a canceled payment.
                Util.alertDialog(getContext(), "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }





    /**
     * The adapter exists from onViewCreated onward, so text is filtered even before page 0 has
     * arrived.
     */
    public void onTextChanged(String text){

        if (adapter != null)
            adapter.getFilter().filter(text);
    }
}
