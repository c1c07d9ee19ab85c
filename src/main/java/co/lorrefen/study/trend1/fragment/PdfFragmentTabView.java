/*
 * Shows a course's PDF list in a RecyclerView, loaded once per view creation from one of two
 * endpoints picked by the "activityName" argument that newInstance stores alongside courseId and
 * categoryId. The response's "pdf" array becomes a new MyDpfAdapter, which also receives this
 * fragment, and later search text is forwarded to that adapter's filter. A purchase path starts
 * RazorPayActivity for result under request code 9999 and, when the returned payment flag is true,
 * shows a dialog that leads back to a cleared dashboard. A separate handler reports the outcome of
 * a permission request made under code 5.
 */
package co.lorrefen.study.trend1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RazorPayActivity;
import co.lorrefen.study.trend1.adapter.MyDpfAdapter;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfFragmentTabView extends BaseFragment {

    /**
     * Null until the first successful response; each success replaces it with a new instance.
     */
    MyDpfAdapter adapter;
    /**
     * Nothing in this class makes the spinner visible; the notify overrides are the only places it
     * is hidden.
     */
    ProgressBar idPBLoading;

    /**
     * Packs the three strings into the fragment arguments so they are available again after the
     * fragment is recreated; activityName and categoryId drive the request, and courseId is only
     * passed on to the adapter.
     */
    public static PdfFragmentTabView newInstance(String activityName,String courseId, String categoryId){
        PdfFragmentTabView fragment = new PdfFragmentTabView();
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_pdf_tabview,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView pdfRecyclerView = view.findViewById(R.id.pdfRecyclerView);
        pdfRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        LinearLayout resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        TextView resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);
        // Hidden up front; only onErrorMessage makes the not-found panel visible.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        idPBLoading = view.findViewById(R.id.idPBLoading);

        // Chooses the endpoint: "myCourse" uses myCoursePdf and "allCourse" uses allCoursePdf,
        // both with categoryId and the stored user id. Any other value sends no request, so the
        // list stays empty and no message appears.
        if (getArguments() != null && getArguments().getString("activityName").equals("myCourse")){
            new RunApi(getContext()).post(new UserFunction().myCoursePdf(getArguments().getString("categoryId"), AppManager.getInstance(getContext()).getUserId()), false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Expects a "pdf" array. If the key is missing, the JSONException is only
                        // printed and the list keeps whatever adapter it had.
                        JSONArray jsonArray = jsonObject.getJSONArray("pdf");
                        // The adapter receives this fragment plus activityName and courseId, and
                        // it is kept in the field so onTextChanged filters the rows that are on
                        // screen.
                        adapter = new MyDpfAdapter(getContext(),PdfFragmentTabView.this,jsonArray,getArguments().getString("activityName"),getArguments().getString("courseId"));
                        pdfRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), pdfRecyclerView);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    // The callback's message is shown unchanged in the not-found panel, and the
                    // list is left as it was.
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }

                @Override
                public void notify(Context context, String message) {
                    // The base ApiCallback behaviour runs first, then the spinner is hidden. Both
                    // endpoints use the same handling.
                    super.notify(context, message);
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        }else if (getArguments() != null && getArguments().getString("activityName").equals("allCourse")){
            // Same handling as the myCourse branch; only the request builder differs.
            new RunApi(getContext()).post(new UserFunction().allCoursePdf(getArguments().getString("categoryId"), AppManager.getInstance(getContext()).getUserId()), false, new ApiCallback() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        JSONArray jsonArray = jsonObject.getJSONArray("pdf");
                        adapter = new MyDpfAdapter(getContext(),PdfFragmentTabView.this,jsonArray,getArguments().getString("activityName"),getArguments().getString("courseId"));
                        pdfRecyclerView.setAdapter(adapter);

                        AnimationUtil.animate(getContext(), pdfRecyclerView);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorMessage(Context context, String message) {
                    resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                    resultNotFoundTextView.setText(message);
                }

                @Override
                public void notify(Context context, String message) {
                    super.notify(context, message);
                    idPBLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Request code checked in onRequestPermissionsResult. A permission request must use this value
     * for the granted or denied toast to appear.
     */
    public static final int FILE_ACCESS_REQUEST_CODE = 5;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result counts as granted only if every entry is PERMISSION_GRANTED, so [GRANTED,
        // DENIED] gives "Permission denied". An empty grantResults array leaves isGranted true.
        if (requestCode == FILE_ACCESS_REQUEST_CODE) {
            boolean isGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }
            String toastMessage = isGranted ? "Permission granted" : "Permission denied";
            showToast(toastMessage);
            return;
        }
    }




    /**
     * Sends the four course fields as string extras. 9999 is the request code that
     * onActivityResult matches.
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
        // Only results for 9999 are handled; for other codes nothing runs except the superclass
        // call.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {
                // RESULT_OK alone is not enough, because the "payment" extra must also be true. An
                // OK result with false shows nothing.
                boolean payment = data.getBooleanExtra("payment", false);
                if (payment) {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    // The transparent window background means only dialog_alert's own drawing is
                    // visible, without the default dialog frame.
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);
                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");
                    // OK closes the dialog, starts DashboardActivity with the clear-top and
                    // clear-task flags, and then finishes the host activity.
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
                // Any result other than RESULT_OK for 9999, including a cancel, gets this failure
                // alert.
                Util.alertDialog(getContext(), "Payment Failed", "User canceled the payment process, please try again.");
            }
        }
    }





    /**
     * Forwards search text to the adapter's filter. Before the first successful load the adapter
     * is null and the text is ignored.
     */
    public void onTextChanged(String text){
        if (adapter != null)
            adapter.getFilter().filter(text);
    }
}
