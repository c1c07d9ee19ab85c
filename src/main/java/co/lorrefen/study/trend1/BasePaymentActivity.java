/*
 * Sells a course to the user through a purchase dialog. showCourseInfo fetches one course and its
 * plans, fills the dialog and records the chosen plan in three fields: the price, the package id
 * and the display name. Selecting a plan row or the default plan keeps these fields current, and
 * the buy button reads them. A price of "0" goes through a confirmation to enroll(), which
 * registers the course directly. Any other price opens ShoppingCartActivity through
 * callShoppingBag. onActivityResult handles payment results for request code 9999 by showing a
 * success dialog that returns to the dashboard, or a failure alert that calls the overridable
 * userCanceledPayment hook.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DateTimeUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BasePaymentActivity extends BaseActivity {

    /**
     * Package id of the plan currently selected in the dialog. It stays null until a plan is
     * selected, and if the course has no plans it keeps its earlier value.
     */
    private String coursePackageId;
    /**
     * Price as text, first taken from the course object and then replaced by the selected plan's
     * amount. It decides between enrolling and buying, and enroll() parses it as an integer.
     */
    private String coursePrice;
    /**
     * Display name of the selected plan, shown in the enrolment success message.
     */
    private String packageDisplayName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //nothing to write in this method
    }

    /**
     * Hands the purchase to ShoppingCartActivity; all six values travel as intent extras under the
     * keys below.
     */
    public void callShoppingBag(String courseId, String courseName, String courseAmount, String coursePackageId, boolean isEbookPurchase, boolean isPromoCreated) {
        Intent intent = new Intent(context, ShoppingCartActivity.class);

        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", courseAmount);
        intent.putExtra("coursePackageId", coursePackageId);
        intent.putExtra("isEbookPurchase", isEbookPurchase);
        intent.putExtra("isPromoCreated", isPromoCreated);

        startActivity(intent);
    }

    /**
     * Same as the two-argument form with isEbookPurchase set to false, so the ordinary course
     * dialog layout is used.
     */
    public void showCourseInfo(final String courseId) {
        showCourseInfo(courseId, false);
    }

    /**
     * Fetches the course for this user and builds the purchase dialog from the first entry of
     * "courses". An empty array shows nothing. isEbookPurchase picks the e-book layout and also
     * skips the image resize further down.
     */
    public void showCourseInfo(final String courseId, final boolean isEbookPurchase) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId, AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("courses");

                    if (jsonArray != null && jsonArray.length() > 0) {
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        dialog.setContentView(isEbookPurchase ? R.layout.dialog_buy_ebook_course : R.layout.dialog_buy_course);

                        final ImageView imageView = dialog.findViewById(R.id.imageView);
                        final TextView courseName = dialog.findViewById(R.id.courseName);
                        final TextView courseAmount = dialog.findViewById(R.id.courseAmount);
                        final TextView courseDetailTextView = dialog.findViewById(R.id.courseDetailTextView);
                        final TextView readMoreButton = dialog.findViewById(R.id.readMoreButton);
                        final Button buyButton = dialog.findViewById(R.id.buyButton);
                        final TableLayout tableLayout = dialog.findViewById(R.id.table);

                        // Cleared before rows are added, because plan rows are appended to this
                        // table and the plan click handler walks all of its children.
                        tableLayout.removeAllViews();

                        JSONObject courseObject = (JSONObject) jsonArray.get(0);

                        final String courseName_ = courseObject.getString("courseName");
                        String courseImg = courseObject.getString("courseImg");
                        // The course price is stored now, so it is used if the course has no
                        // plans. Otherwise the last plan's amount overwrites it in the loop below.
                        coursePrice = courseObject.getString("coursePrice");
                        final String courseDetail = courseObject.getString("courseDetail");
                        final boolean isPromoCreated = courseObject.getBoolean("isPromoCreated");

                        Picasso.get()
                                .load(UserFunction.COURSE_IMAGE_HOST + courseImg)
                                .placeholder(R.drawable.ic_list_placeholder)
                                .into(imageView);

                        // Hidden unless the text is cut. For example, a 250-character detail shows
                        // its first 200 characters plus "..." and makes the toggle visible, while
                        // a 150-character detail is shown whole.
                        readMoreButton.setVisibility(View.GONE);

                        if (ObjectUtil.notNull(courseDetail)) {
                            if (courseDetail.length() > 200) {
                                courseDetailTextView.setText(courseDetail.substring(0, 200) + "...");
                                readMoreButton.setVisibility(View.VISIBLE);
                            } else {
                                courseDetailTextView.setText(courseDetail);
                            }
                        }

                        readMoreButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The toggle state is read from the button's own text: if it reads
                                // read_more the full text is shown, otherwise the text goes back
                                // to 200 characters.
                                if (readMoreButton.getText().toString().equals(context.getResources().getString(R.string.read_more))) {
                                    courseDetailTextView.setText(courseDetail);
                                    readMoreButton.setText(context.getResources().getString(R.string.read_less));
                                } else {
                                    courseDetailTextView.setText((courseDetail.substring(0, 200) + "..."));
                                    readMoreButton.setText(context.getResources().getString(R.string.read_more));
                                }
                            }
                        });

                        courseName.setText(courseName_);

                        courseAmount.setText(Html.fromHtml(getContext().getResources().getString(R.string.Rs)) + " " + coursePrice);

                        // Gson maps the "plans" array to PlanDetail objects. A reply without
                        // "plans" throws JSONException after the course fields have been filled,
                        // and the dialog is not shown.
                        PlanDetail[] planDetailList = new Gson().fromJson(jsonObject.getJSONArray("plans").toString(), PlanDetail[].class);

                        if (planDetailList != null && planDetailList.length > 0) {

                            for (int i = 0; i < planDetailList.length; i++) {
                                final PlanDetail planDetail = planDetailList[i];

                                LayoutInflater inflater = LayoutInflater.from(context);

                                View view = inflater.inflate(R.layout.plan_list_item, null, false);

                                TextView selectedAmountText = view.findViewById(R.id.selectedAmountText);
                                TextView selectedMonthText = view.findViewById(R.id.selectedMonthText);
                                final ImageView selectedPlanImageView = view.findViewById(R.id.selectedPlanImageView);
                                selectedAmountText.setText(planDetail.getAmount() + "/");
                                // A plan with a fixed date shows it after the name in brackets,
                                // converted by DateTimeUtil from the server's date format.
                                selectedMonthText.setText(planDetail.getPackageDisplayName() + (ObjectUtil.notNull(planDetail.getFixDate()) ? (" (" + DateTimeUtil.convertDBDateToUIDate(planDetail.getFixDate()) + ")") : ""));

                                packageDisplayName = planDetail.getPackageDisplayName();

                                // the last plan is selected by default
                                if (i == (planDetailList.length - 1)) {
                                    coursePrice = planDetail.getAmount();
                                    courseAmount.setText(Html.fromHtml(getContext().getResources().getString(R.string.Rs)) + " " + coursePrice);
                                    selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);
                                    coursePackageId = planDetail.getCoursePackageId();
                                    packageDisplayName = planDetail.getPackageDisplayName();

                                    updateButtonText(buyButton, coursePrice);
                                }

                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Every row's icon is reset to unselected before this row
                                        // is marked, so exactly one row shows as selected after a
                                        // click.
                                        for (int i = 0; i < tableLayout.getChildCount(); i++) {
                                            ImageView planView = tableLayout.getChildAt(i).findViewById(R.id.selectedPlanImageView);
                                            planView.setImageResource(R.drawable.ic_double_arrow);
                                        }

                                        selectedPlanImageView.setImageResource(R.drawable.ic_double_arrow_selected);

                                        // Updating these fields is what makes the buy button act
                                        // on the row just clicked.
                                        coursePrice = planDetail.getAmount();
                                        coursePackageId = planDetail.getCoursePackageId();
                                        courseAmount.setText(Html.fromHtml(getContext().getResources().getString(R.string.Rs)) + " " + coursePrice);
                                        packageDisplayName = planDetail.getPackageDisplayName();

                                        AnimationUtil.animate(context, courseAmount);

                                        updateButtonText(buyButton, coursePrice);

                                        AnimationUtil.animate(context, buyButton);
                                    }
                                });

                                tableLayout.addView(view);

                            }

                        }

                        final String courseNameCopy = courseName_;
                        final boolean isPromo = isPromoCreated;

                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // Only the exact text "0" counts as free: it asks for confirmation
                                // and enrolls without payment. Any other value, including "0.00",
                                // goes to the cart with the selected package id.
                                if ("0".equals(coursePrice)) {
                                    Util.confirmationDialog(context, "Confirmation!", "Are you sure want to enroll for this course?", new OkCallback() {
                                        @Override
                                        public void onOk() {
                                            enroll(courseId, courseNameCopy);
                                        }
                                    });
                                } else {
                                    callShoppingBag(courseId, courseNameCopy, coursePrice, coursePackageId, isEbookPurchase, isPromo);
                                }
                            }
                        });


                        dialog.show();

                        // resize the image container to a 16:9 ratio once it has been measured
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(!isEbookPurchase){
                                    final RelativeLayout imageContainerRelativeLayout = dialog.findViewById(R.id.imageContainerRelativeLayout);
                                    int width = imageContainerRelativeLayout.getMeasuredWidth();
                                    int height = (int) ((double) (width) * 0.5625);
                                    ViewGroup.LayoutParams layoutParams = imageContainerRelativeLayout.getLayoutParams();
                                    layoutParams.height = height;
                                    imageContainerRelativeLayout.setLayoutParams(layoutParams);
                                }
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A null price, like any value other than "0", shows "Buy Now".
     */
    private void updateButtonText(Button buyButton, String coursePrice) {
        if (ObjectUtil.notNull(coursePrice) && "0".equals(coursePrice)) {
            buyButton.setText("Enroll Now");
        } else {
            buyButton.setText("Buy Now");
        }
    }

    /**
     * Called only from the free-course path, so coursePrice is "0" here and parseInt gets 0. The
     * price with service fee comes from RazorPayActivity and is sent as text with the plain price
     * and the selected package id.
     */
    private void enroll(final String courseId, String courseName) {
        int coursePriceWithServiceFee = RazorPayActivity.getCoursePriceWithServiceFee(Integer.parseInt(coursePrice));

        new RunApi(context).post(new UserFunction().enroll(context, courseId, courseName, String.valueOf(coursePrice), String.valueOf(coursePriceWithServiceFee), coursePackageId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The success message uses packageDisplayName, the name of the plan selected in
                // the dialog.
                Util.alertDialog(context, "Enrolled Completed", "You have successfully enrolled for " + packageDisplayName+"\n\nइस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ", new OkCallback() {
                    @Override
                    public void onOk() {
                        Intent intent = new Intent(context, DashboardActivity.class);
                        // CLEAR_TOP with CLEAR_TASK starts the dashboard in a fresh task, so Back
                        // does not return to the purchase screens.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);

                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK shows the success dialog only when the "payment" extra is true, and nothing
        // when it is false or missing. Any other result code shows the failure alert.
        if (requestCode == 9999) {
            if (resultCode == Activity.RESULT_OK) {

                boolean result = data.getBooleanExtra("payment", false);

                if (result) {

                    final Dialog dialog = new Dialog(context);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialog.setContentView(R.layout.dialog_alert);

                    TextView titleTextView = dialog.findViewById(R.id.titleTextView);
                    titleTextView.setText("Course Purchased");
                    TextView messageTextView = dialog.findViewById(R.id.messageTextView);
                    messageTextView.setText("इस कोर्स को देखने के लिए My Courses पे क्लिक करे।  ");

                    dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            Intent intent = new Intent(context, DashboardActivity.class);
                            // Same fresh-task start as after enrolment, so the purchase screens
                            // are removed from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            finish();
                        }
                    });

                    dialog.show();

                }
            } else {
                Util.alertDialog(context, "Payment Failed", "User canceled the payment process, please try again.", new OkCallback() {
                    @Override
                    public void onOk() {
                        userCanceledPayment();
                    }
                });
            }

        }
    }

    /**
     * Empty by default; subclasses override it to react when the user dismisses the payment
     * failure alert.
     */
    public void userCanceledPayment() {
    }
}
