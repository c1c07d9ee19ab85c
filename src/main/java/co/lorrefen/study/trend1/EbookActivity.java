/*
 * Lists the PDFs of one category. The activityName extra picks the endpoint: "myEBook" calls
 * myCoursePdf and "allEBook" calls allCoursePdf. Both send the categoryId extra and the stored
 * user id. Both success callbacks build a MyDpfAdapter from the "pdf" array, passing this
 * activity, activityName and the courseId extra. Any other activityName makes no request and
 * leaves the list empty. The activity also receives permission results for
 * PdfFragmentTabView.FILE_ACCESS_REQUEST_CODE and reports the outcome in a toast.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.MyDpfAdapter;
import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EbookActivity extends MenuActivity {
    /**
     * Holds the adapter built by whichever callback last succeeded. No search box is connected to
     * it on this screen.
     */
    MyDpfAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook);
        // With extras, the title is the subjectName extra, or empty if that extra is missing.
        // "PDF" is used only when there are no extras at all.
        setTitle(ObjectUtil.notNull(getIntent().getExtras()) ? getIntent().getExtras().getString("subjectName", "") : "PDF");
        showBackButton();
        init();

    }

    private void init() {
        final RecyclerView pdfRecyclerView = findViewById(R.id.pdfRecyclerView);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden until one of the error callbacks shows it.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        if (getIntent().getExtras() != null &&
                getIntent().getExtras().getString("activityName").equals("myEBook")) {

            // User's own PDFs for this category. The response handling is the same as in the
            // allEBook branch below.
            new RunApi(getContext()).post(new UserFunction().myCoursePdf(
                    getIntent().getExtras().getString("categoryId"),
                    AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("pdf");
                        // The extras are read again from the intent at response time, so the
                        // adapter gets the same activityName that chose this branch.
                        adapter = new MyDpfAdapter(getContext(), EbookActivity.this, jsonArray, getIntent().getExtras().getString("activityName"), getIntent().getExtras().getString("courseId"));
                        pdfRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), pdfRecyclerView);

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
        } else if (getIntent().getExtras() != null &&
                getIntent().getExtras().getString("activityName").equals("allEBook")) {

            new RunApi(getContext()).post(new UserFunction().allCoursePdf(
                    getIntent().getExtras().getString("categoryId"),
                    AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("pdf");
                        adapter = new MyDpfAdapter(getContext(), EbookActivity.this, jsonArray, getIntent().getExtras().getString("activityName"), getIntent().getExtras().getString("courseId"));
                        pdfRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), pdfRecyclerView);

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

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this request code is handled. Other codes are passed to the superclass and produce
        // no toast.
        if (requestCode == PdfFragmentTabView.FILE_ACCESS_REQUEST_CODE) {
            // Every result must be PERMISSION_GRANTED. For {GRANTED, DENIED}, the loop breaks at
            // the second entry and the toast says "Permission denied". An empty grantResults array
            // leaves status true.
            boolean status = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED) {
                    status = false;
                    break;
                }
            }
            showToast(status ? "Permission granted" : "Permission denied");
            return;
        }
    }
}
