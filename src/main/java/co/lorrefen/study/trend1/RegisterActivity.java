/*
 * Collects sign-up details and checks them field by field, then posts a registerOTP request for
 * the mobile number, passing the signup_otp setting read once in onCreate. That setting decides
 * what happens after the code request succeeds. With it on, a dialog takes a six-digit code, and
 * one shared countdown controls when a resend is allowed. With it off, a warning dialog asks the
 * user to confirm the number, and registration goes ahead with an empty code. A successful
 * registration saves the returned profile through AppManager and replaces the task with the
 * dashboard.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends NoMenuActivity {

    EditText nameEditText;
    EditText mobileNumberEditText;
    EditText emailEditText;
    EditText stateEditText;
    EditText cityEditText;
    EditText passwordEditText;

    /**
     * Only one countdown runs at a time: startTimer cancels the previous one before creating
     * another, and the close icon cancels it when the code dialog goes away.
     */
    CountDownTimer countDownTimer;

    /**
     * Set once in onCreate. It is sent with both the code request and the registration request,
     * and it also chooses between the code dialog and the warning dialog.
     */
    private boolean isSignupOtpOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_register);
        setTitle("Register");

        isSignupOtpOn = ConfigurationDetail.isEnabled(AppManager.getInstance(RegisterActivity.this).getConfiguration("signup_otp"));

        nameEditText = findViewById(R.id.nameEditText);
        mobileNumberEditText = findViewById(R.id.mobileNumberEditText);
        emailEditText = findViewById(R.id.emailEditText);
        stateEditText = findViewById(R.id.stateEditText);
        cityEditText = findViewById(R.id.cityEditText);
        passwordEditText = findViewById(R.id.passwordEditText);
        Button submitButton = findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run top to bottom and stop at the first failure, which gets the error and
                // the focus. City is never checked, so it may be sent empty.
                if (nameEditText.getText().toString().trim().isEmpty()) {
                    nameEditText.setError("Please enter name");
                    nameEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Please enter mobile number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Mobile number is not valid");
                    mobileNumberEditText.requestFocus();
                } else if (emailEditText.getText().toString().trim().isEmpty()) {
                    emailEditText.setError("Please enter email");
                    emailEditText.requestFocus();
                } else if (!Util.validateEmail(emailEditText.getText().toString().trim())) {
                    emailEditText.setError("Please enter valid email");
                    emailEditText.requestFocus();
                } else if (stateEditText.getText().toString().trim().isEmpty()) {
                    stateEditText.setError("Please enter state name");
                    stateEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter password");
                    passwordEditText.requestFocus();
                } else {
                    // Only the mobile number goes to the code request. The other fields are read
                    // again from the views when registration runs, so any edits made in the
                    // meantime are what gets sent.
                    callOTPAPI(mobileNumberEditText.getText().toString().trim());
                }
            }
        });
    }

    private void callOTPAPI(String mobile) {
        new RunApi(context).post(new UserFunction().registerOTP(mobile, isSignupOtpOn), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Without the setting, registration follows only after the user confirms the
                // number in the warning dialog, and the code argument is an empty string.
                if (isSignupOtpOn) {
                    activationDialog();
                } else {
                    Util.confirmationDialog(context, "Warning!",
                            "Please make sure mobile number should be correct and in working condition because you can't recover account if you lost password.",
                            "Correct", "Cancel", new OkCallback() {
                                @Override
                                public void onOk() {
                                    callRegisterAPI(nameEditText.getText().toString().trim(),
                                            mobileNumberEditText.getText().toString().trim(),
                                            emailEditText.getText().toString().trim(),
                                            stateEditText.getText().toString().trim(),
                                            cityEditText.getText().toString().trim(),
                                            passwordEditText.getText().toString().trim(), "");
                                }
                            });
                }

            }
        });
    }

    private void callRegisterAPI(String name, String mobile, String email,
                                 String state, String cityString, String pass, String otp) {
        String fcmToken = "";
        // ANDROID_ID is read from the system settings and identifies the device to the register
        // request.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        new RunApi(context).post(new UserFunction().register(name, mobile, email, state, cityString, pass, fcmToken, otp, deviceId, isSignupOtpOn), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // All four profile values come from the user object. If any key is missing, a
                    // JSONException skips the rest, so nothing is saved and this screen stays
                    // open.
                    String userId = jsonObject.getJSONObject("user").getString("userId");
                    String profileName = jsonObject.getJSONObject("user").getString("name");
                    String profileEmail = jsonObject.getJSONObject("user").getString("email");
                    String profileMobile = jsonObject.getJSONObject("user").getString("mobile");

                    AppManager.getInstance(context).setLoginStatus(true);
                    AppManager.getInstance(context).setUserId(userId);
                    AppManager.getInstance(context).setProfileName(profileName);
                    AppManager.getInstance(context).setProfileEmail(profileEmail);
                    AppManager.getInstance(context).setProfileMobile(profileMobile);

                    Intent intent = new Intent(context, DashboardActivity.class);
                    // CLEAR_TASK together with NEW_TASK removes this screen and everything beneath
                    // it, so Back from the dashboard cannot return to registration.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void activationDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_register_activation);

        ImageView closeImageView = dialog.findViewById(R.id.closeImageView);
        final EditText otpEditText = dialog.findViewById(R.id.otpEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);
        final TextView resendOTPTextView = dialog.findViewById(R.id.resendOTPTextView);
        LinearLayout otpLinearLayout = dialog.findViewById(R.id.otpLinearLayout);
        final TextView timerTextView = dialog.findViewById(R.id.timerTextView);

        // Not cancelable, so the only ways out are the close icon, which also stops the countdown,
        // and a submit that passes the code checks.
        dialog.setCancelable(false);

        // Resend starts greyed out and disabled; the countdown must run out before another code
        // can be requested.
        startTimer(timerTextView, resendOTPTextView);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }

                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (otpEditText.getText().toString().trim().isEmpty()) {
                    otpEditText.setError("Enter OTP");
                    otpEditText.requestFocus();
                } else if (otpEditText.getText().toString().trim().length() != 6) {
                    otpEditText.setError("Enter valid OTP");
                    otpEditText.requestFocus();
                } else {
                    callRegisterAPI(nameEditText.getText().toString().trim(), mobileNumberEditText.getText().toString().trim(), emailEditText.getText().toString().trim(), stateEditText.getText().toString().trim(), cityEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), otpEditText.getText().toString().trim());
                    // The dialog closes as soon as the request is posted, without waiting for its
                    // result.
                    dialog.dismiss();
                }
            }
        });

        resendOTPTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend reuses the code request with the current mobile field. Once that
                // succeeds, it restarts the countdown, which greys out and disables resend again.
                new RunApi(context).post(new UserFunction().registerOTP(mobileNumberEditText.getText().toString().trim(), isSignupOtpOn), new ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        showToast("OTP Sent");

                        startTimer(timerTextView, resendOTPTextView);
                    }
                });
            }
        });

        dialog.show();
    }

    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {
        // Cancelling first keeps a restart from leaving two timers writing to the same two text
        // views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        timerTextView.setVisibility(View.VISIBLE);

        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);

        // Sixty seconds in total, updated once per second.
        countDownTimer = new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                // With 45300 ms left, seconds = 45 % 60 = 45 and minutes = (45300 - 45) / 1000 /
                // 60 = 45 / 60 = 0, shown as (0:45 second left to resend). Seconds are not
                // zero-padded, so 5 seconds left shows as 0:5.
                long seconds = millisUntilFinished / 1000 % 60;
                long minutes = ((millisUntilFinished - seconds) / 1000) / 60;

                timerTextView.setText("(" + minutes + ":" + seconds + " second left to resend)");
            }

            // When the countdown ends, resend returns to the theme color and is enabled again, and
            // the timer text is cleared and removed from the layout.
            public void onFinish() {
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);

                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }
        }.start();
    }
}
