/*
 * Shows a course checkout summary, lets the user apply or remove a promo code, and passes the
 * final price to RazorPayActivity. The price and flags arrive as Intent extras.
 * originalCoursePrice keeps the starting price so that removing a promo can restore it.
 * coursePrice, discountAmount, promoCode and promotionId hold the current promo state, and
 * callPayment forwards all of them. When isPromoCreated is false, the summary is hidden and
 * payment starts straight from onCreate; otherwise the course image is fetched and the user checks
 * out by hand. The server validates a promo, and the discount is computed here from the type it
 * returns.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.details.PromoDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.type.PromoType;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartActivity extends MenuActivity {

    /**
     * Set to this activity in onCreate and used for every request, dialog and resource lookup
     * below.
     */
    private Context context;

    private RelativeLayout shoppingCartView;
    private RelativeLayout redirectingView;

    ImageView imageView;
    ImageView potrateImageView;

    TextView valuePromoDiscount;
    TextView valueTotal;

    String courseId = "";
    String coursePackageId;
    String courseName = "";
    /**
     * The price before any promo; coursePrice is reset to it when a promo is removed.
     */
    float originalCoursePrice;
    /**
     * The current payable amount, lowered by an applied promo. It is sent both to promo validation
     * and to checkout.
     */
    float coursePrice;

    /**
     * Non-null only while a promo is applied; showPromoCodeDialog uses it to choose between
     * validate mode and remove mode.
     */
    String promoCode;
    String promotionId;
    float discountAmount;

    boolean isEbookPurchase;

    Dialog discountDialog;
    boolean isPromoCreated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_shopping_cart);
        setTitle("Shopping Cart");
        showBackButton();
        context = this;
        courseId = getIntent().getStringExtra("courseId");
        coursePackageId = getIntent().getStringExtra("coursePackageId");
        courseName = getIntent().getStringExtra("courseName");
        // The coursePrice extra must be a numeric string; Float.parseFloat throws on null or on
        // text such as "abc", and the activity then fails to start.
        coursePrice = Float.parseFloat(getIntent().getStringExtra("coursePrice"));
        isEbookPurchase = getIntent().getBooleanExtra("isEbookPurchase", false);
        isPromoCreated = getIntent().getBooleanExtra("isPromoCreated", false);

        originalCoursePrice = coursePrice;

        imageView = findViewById(R.id.imageView);
        potrateImageView = findViewById(R.id.potrateImageView);

        TextView courseNameTextView = findViewById(R.id.courseName);
        TextView valueSubTotal = findViewById(R.id.valueSubTotal);
        TextView valueTex = findViewById(R.id.valueTex);
        TextView valueServiceFee = findViewById(R.id.valueServiceFee);
        valuePromoDiscount = findViewById(R.id.valuePromoDiscount);
        valueTotal = findViewById(R.id.valueTotal);

        shoppingCartView = findViewById(R.id.shoppingCartView);
        redirectingView = findViewById(R.id.redirectingView);

        courseNameTextView.setText(courseName);

        valueSubTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));

        // Tax and service fee are fixed at 0, so the subtotal and the total start out equal.
        valueTex.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " 0");
        valueServiceFee.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " 0");
        valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));

        valuePromoDiscount.setOnClickListener(v -> showPromoCodeDialog());

        findViewById(R.id.cancelButton).setOnClickListener(view -> finish());

        findViewById(R.id.checkoutButton).setOnClickListener(view -> {
            // Checkout sends the current coursePrice, which already has any discount taken off.
            callPayment(courseId, courseName, String.valueOf(coursePrice), coursePackageId);
        });

        // Without the promo flag the cart is never shown: the redirecting view replaces it and
        // payment opens at once.
        if (isPromoCreated) {
            getCourseInfo(courseId);
        } else {
            shoppingCartView.setVisibility(View.GONE);
            redirectingView.setVisibility(View.VISIBLE);

            callPayment(courseId, courseName, String.valueOf(coursePrice), coursePackageId);
        }
    }

    private void getCourseInfo(String courseId) {
        new RunApi(context).post(new UserFunction().courseInfo(courseId, AppManager.getInstance(context).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray coursesJsonArray = jsonObject.getJSONArray("courses");
                    // Only the first course in the array supplies the image. An empty array leaves
                    // both image views as the layout defines them.
                    if (coursesJsonArray != null && coursesJsonArray.length() > 0) {
                        String courseImgString = ((JSONObject) coursesJsonArray.get(0)).getString("courseImg");

                        // E-books use the portrait image view and skip the resize below; other
                        // courses use the wide image view.
                        if (isEbookPurchase) {
                            Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImgString).placeholder(R.drawable.ic_list_placeholder).into(potrateImageView);

                            imageView.setVisibility(View.GONE);
                            potrateImageView.setVisibility(View.VISIBLE);
                        } else {
                            Picasso.get().load(UserFunction.COURSE_IMAGE_HOST + courseImgString).placeholder(R.drawable.ic_list_placeholder).into(imageView);

                            imageView.setVisibility(View.VISIBLE);
                            potrateImageView.setVisibility(View.GONE);
                        }

                        // The 10 ms post lets a layout pass happen first, because getMeasuredWidth
                        // reports 0 before measurement and would give the container a height of 0.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (!isEbookPurchase) {
                                    RelativeLayout layout = findViewById(R.id.imageContainerRelativeLayout);

                                    // keep the image container at a 16:9 ratio
                                    int width = layout.getMeasuredWidth();
                                    // For a measured width of 1080 px, 0.5625 * 1080 = 607.5,
                                    // which the cast truncates to 607 px.
                                    double dHeight = 0.5625 * width;
                                    int height = (int) dHeight;

                                    ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                                    layoutParams.height = height;
                                    layout.setLayoutParams(layoutParams);
                                }
                            }
                        }, 10);
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the images keep their placeholder.
                    e.printStackTrace();
                }
            }
        });
    }

    private void showPromoCodeDialog() {
        // A new dialog is built on every tap and stored in discountDialog so that validatePromo
        // can dismiss it on success.
        discountDialog = new Dialog(context, R.style.WideDialog);
        discountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        discountDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        discountDialog.setContentView(R.layout.custom_promo_dialog);
        final TextView errorMessageText = discountDialog.findViewById(R.id.view1);
        final TextView messageText = discountDialog.findViewById(R.id.custom_promo_dialog_msg);
        final EditText editTextPromo = discountDialog.findViewById(R.id.custom_coupon_dialog_textbox);
        final Button promoValidateButton = discountDialog.findViewById(R.id.custom_promo_dialog_saveButton);


        promoValidateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The button's label acts as the mode. When it reads the validate string, the
                // entered code is checked; otherwise the tap removes the applied promo.
                if (promoValidateButton.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.eg_validate))) {
                    if (editTextPromo.getText().toString().isEmpty()) {
                        editTextPromo.setError("Promo code required.");
                        editTextPromo.requestFocus();
                    } else {
                        validatePromo(editTextPromo.getText().toString(), errorMessageText);
                    }
                } else {
                    // Removal clears all promo state and restores coursePrice from
                    // originalCoursePrice, so a later promo is computed from the full price again.
                    promoCode = null;
                    promotionId = null;
                    discountAmount = 0;

                    coursePrice = originalCoursePrice;

                    editTextPromo.setText("");
                    editTextPromo.setEnabled(true);
                    promoValidateButton.setText(context.getResources().getString(R.string.eg_validate));
                    messageText.setText(getResources().getString(R.string.eg_promoValidateString));
                    valuePromoDiscount.setText("");
                    valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));
                }

            }
        });

        discountDialog.show();

        // Runs after show and depends on promoCode: an applied code opens the dialog locked in
        // remove mode, otherwise it opens editable in validate mode.
        if (ObjectUtil.notNull(promoCode)) {
            editTextPromo.setText(promoCode);
            editTextPromo.setEnabled(false);
            promoValidateButton.setText(context.getResources().getString(R.string.eg_remove));
            messageText.setText(getResources().getString(R.string.eg_promoRemoveString));
        } else {
            editTextPromo.setEnabled(true);
            promoValidateButton.setText(context.getResources().getString(R.string.eg_validate));
            messageText.setText(getResources().getString(R.string.eg_promoValidateString));
        }
    }

    private void validatePromo(String promoCode, final TextView textView) {
        // Hides any earlier error text before a new attempt.
        textView.setVisibility(View.GONE);
        textView.setText("");
        // The server receives the current coursePrice as a string; the discount itself is computed
        // here from the promo the server returns.
        new RunApi(context).post(new UserFunction().validatePromo(AppManager.getInstance(context).getUserId(), courseId, promoCode, String.valueOf(coursePrice)), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    if (discountDialog != null && discountDialog.isShowing()) {
                        discountDialog.dismiss();
                    }

                    Gson gson = new Gson();
                    PromoDetail detail = gson.fromJson(jsonObject.getJSONObject("promo").toString(), PromoDetail.class);

                    promotionId = detail.getId();

                    // A fixed promo subtracts its value directly: a price of 500 with a value of
                    // 100 gives a total of 400.
                    if (detail.getPromoType() == PromoType.FIXED.getType()) {
                        // The parameter shadows the field, so the qualified name is needed to
                        // record the applied code.
                        ShoppingCartActivity.this.promoCode = promoCode;

                        discountAmount = detail.getPromoValue();
                        coursePrice = coursePrice - discountAmount;

                        valuePromoDiscount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(discountAmount));
                        valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));
                    } else if (detail.getPromoType() == PromoType.PERCENTAGE.getType()) {
                        ShoppingCartActivity.this.promoCode = promoCode;

                        // A percentage promo takes that share of the current price: 500 at 20
                        // percent gives 500 * 20 / 100 = 100 off, for a total of 400.
                        discountAmount = coursePrice * detail.getPromoPercentage() / 100.0F;
                        coursePrice = coursePrice - discountAmount;

                        valuePromoDiscount.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(discountAmount));
                        valueTotal.setText(Html.fromHtml(context.getResources().getString(R.string.Rs)) + " " + Util.getDisplayValue(coursePrice));
                    } else {
                        // An unrecognised type leaves promoCode, discountAmount and coursePrice
                        // unchanged.
                        showToast("Invalid promo type or promo code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                textView.setVisibility(View.VISIBLE);
                textView.setText(errorMessage);
            }
        });
    }

    /**
     * The price is passed as a string and the discount as a float extra. promotionId and promoCode
     * are null when no promo has been applied.
     */
    public void callPayment(String courseId, String courseName, String courseAmount, String coursePackageId) {
        Intent intent = new Intent(ShoppingCartActivity.this, RazorPayActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("courseName", courseName);
        intent.putExtra("coursePrice", courseAmount);
        intent.putExtra("coursePackageId", coursePackageId);

        intent.putExtra("discountAmount", discountAmount);
        intent.putExtra("promotionId", promotionId);
        intent.putExtra("promoCode", promoCode);

        startActivityForResult(intent, 9999);
    }

    @Override
    public void userCanceledPayment() {
        // Only the direct-to-payment path closes the cart on cancel, because on that path the
        // summary was never shown. With the promo flag set, the user stays on the cart and can
        // change the promo.
        if (!isPromoCreated) {
            finish();
        }
    }
}
