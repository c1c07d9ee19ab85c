package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.Util;

import com.razorpay.Checkout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays for one course plan: records the checkout with the backend (checkoutInitiated), asks the
 * gateway to charge, and reports the outcome to the backend and, for request 9999, to the caller:
 * RESULT_OK with the extra "payment" = true when paid, RESULT_CANCELED otherwise.
 */
public class RazorPayActivity extends BaseActivity implements Checkout.PaymentResultListener {

    private String coursePackageId;

    /**
     * The ledger row and the order the backend opens in checkoutInitiated.
     */
    private String paymentLedgerId;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String courseId = getIntent().getStringExtra("courseId");
        String courseName = getIntent().getStringExtra("courseName");
        // Already net of the promo discount, e.g. "499.0".
        String coursePrice = getIntent().getStringExtra("coursePrice");
        coursePackageId = getIntent().getStringExtra("coursePackageId");
        float discountAmount = getIntent().getFloatExtra("discountAmount", 0);
        String promotionId = getIntent().getStringExtra("promotionId");
        String promoCode = getIntent().getStringExtra("promoCode");

        final int amount = getCoursePriceWithServiceFee(Math.round(Float.parseFloat(coursePrice)));

        new RunApi(this).post(new UserFunction().checkoutInitiated(this, courseId, courseName, coursePrice, String.valueOf(amount), String.valueOf(discountAmount), promotionId, promoCode, "initiated"), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    paymentLedgerId = jsonObject.getString("paymentLedgerId");
                    orderId = jsonObject.getString("orderId");

                    Checkout.gateway.open(orderId, amount, RazorPayActivity.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                alertAndFinish(errorMessage);
            }
        });
    }

    @Override
    public void onPaymentSuccess(String paymentId) {
        new RunApi(this).post(new UserFunction().checkoutCompleted(paymentLedgerId, orderId, paymentId, "success", coursePackageId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                setResult(Activity.RESULT_OK, new Intent().putExtra("payment", true));
                finish();
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                alertAndFinish(errorMessage);
            }
        });
    }

    @Override
    public void onPaymentError(String description) {
        new RunApi(this).post(new UserFunction().checkoutUpdate(paymentLedgerId, "failed"), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                alertAndFinish(errorMessage);
            }
        });
    }

    /**
     * Shows the backend's message, then returns to the caller as not paid.
     */
    private void alertAndFinish(String errorMessage) {
        Util.alertDialog(context, "Opps", errorMessage, new OkCallback() {
            @Override
            public void onOk() {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * The amount to charge. The cart shows no service fee or tax, so it is the price itself.
     */
    public static int getCoursePriceWithServiceFee(int coursePrice) {
        return coursePrice;
    }
}
