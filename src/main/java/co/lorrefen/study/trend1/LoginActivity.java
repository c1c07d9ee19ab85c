/*
 * Handles phone-and-password sign-in plus a two-step password recovery flow. onCreate first shows
 * a device-verification notice when the launching intent carries one, then wires the login,
 * register, show-password and forgot-password controls. Login and a completed password reset end
 * the same way: the user fields from the server's "user" object go into AppManager, and the task
 * is replaced by DashboardActivity. Recovery runs in one dialog whose submit button follows the
 * isOTPMode field, first requesting an OTP and then verifying it. Its resend link is gated by the
 * shared countDownTimer started in startTimer, and a verified OTP opens the reset-password dialog.
 */
package co.lorrefen.study.trend1;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    /**
     * Shared by every startTimer call and by the forgot dialog's close icon, so only the latest
     * resend countdown is held here; starting a new one cancels the old.
     */
    CountDownTimer countDownTimer;

    /**
     * Tracks whether the password field currently shows plain text; it starts false, matching the
     * masked default, and flips on each tap of the eye icon.
     */
    boolean isPasswordShown = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        final EditText mobileNumberEditText = (EditText)findViewById(R.id.mobileNumberEditText);
        final EditText passwordEditText = (EditText)findViewById(R.id.passwordEditText);
        final ImageView passwordShowHideImageView = (ImageView)findViewById(R.id.passwordShowHideImageView);
        Button loginButton = (Button)findViewById(R.id.loginButton);
        Button registerButton = (Button)findViewById(R.id.registerButton);
        Button forgotButton = (Button)findViewById(R.id.forgotButton);

        /*Show Device Verification Dialog*/
        showDeviceVerificationDialog();

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure, putting the error and focus
                // on that field. The mobile number must be exactly 10 characters after trimming,
                // so 9 or 11 digits are rejected. Both values are sent trimmed.
                if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                    mobileNumberEditText.setError("Enter Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                    mobileNumberEditText.setError("Enter valid Mobile Number");
                    mobileNumberEditText.requestFocus();
                } else if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Enter Password");
                    passwordEditText.requestFocus();
                } else {
                    callLoginAPI(mobileNumberEditText.getText().toString().trim(),passwordEditText.getText().toString().trim());
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context,RegisterActivity.class);
                // Opens registration on top of this screen without finishing it, so back returns
                // to login.
                startActivity(intent);
            }
        });
        passwordShowHideImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When shown, the text is masked again with PasswordTransformationMethod; when
                // hidden, HideReturnsTransformationMethod displays the characters. The icon swaps
                // to match the new state.
                if (isPasswordShown) {
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_on);
                } else {
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    passwordShowHideImageView.setImageResource(R.drawable.ic_eye_off);
                }
                isPasswordShown = !isPasswordShown;
            }
        });

        forgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each opening of the dialog starts in the request-OTP step, even if an earlier
                // dialog was left in OTP mode.
                isOTPMode = false;
                final Dialog dialog = new Dialog(LoginActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
                dialog.setContentView(R.layout.dialog_forgot_password);

                ImageView closeImageView = (ImageView)dialog.findViewById(R.id.closeImageView);
                // These lookups are on the dialog, so this mobileNumberEditText is the dialog's
                // own field and shadows the login screen's one.
                final EditText mobileNumberEditText = (EditText)dialog.findViewById(R.id.mobileNumberEditText);
                final EditText otpEditText = (EditText)dialog.findViewById(R.id.otpEditText);
                Button submitButton = (Button)dialog.findViewById(R.id.submitButton);
                final TextView resendOTPTextView = (TextView)dialog.findViewById(R.id.resendOTPTextView);
                final LinearLayout otpLinearLayout = (LinearLayout)dialog.findViewById(R.id.otpLinearLayout);
                final TextView timerTextView = (TextView)dialog.findViewById(R.id.timerTextView);

                // Back and outside taps cannot close it, so the close icon is the exit, and that
                // exit also stops the countdown.
                dialog.setCancelable(false);
                timerTextView.setVisibility(View.GONE);
                otpLinearLayout.setVisibility(View.GONE);
                otpEditText.setVisibility(View.GONE);
                // Resend stays disabled until startTimer's countdown finishes, so the first OTP
                // must be requested through submit.
                resendOTPTextView.setEnabled(false);

                closeImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Stops any running countdown before dismissing, so it does not keep
                        // updating views of a closed dialog.
                        if (countDownTimer != null)
                            countDownTimer.cancel();
                        dialog.dismiss();
                    }
                });

                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // First step: validate the number the same way as login and request an
                        // OTP. Only a successful response shows the OTP input, switches isOTPMode
                        // and starts the 60-second resend countdown. isOTPMode changes only in
                        // onSuccess, so an unsuccessful request leaves the dialog in this step.
                        if (!isOTPMode) {
                            if (mobileNumberEditText.getText().toString().trim().isEmpty()) {
                                mobileNumberEditText.setError("Enter Mobile Number");
                                mobileNumberEditText.requestFocus();
                            } else if (mobileNumberEditText.getText().toString().trim().length() != 10) {
                                mobileNumberEditText.setError("Enter valid Mobile Number");
                                mobileNumberEditText.requestFocus();
                            } else {

                                new RunApi(context).post(new UserFunction().forgotOTP(mobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        otpEditText.setVisibility(View.VISIBLE);
                                        otpLinearLayout.setVisibility(View.VISIBLE);
                                        isOTPMode = true;

                                        showToast("We have sent OTP to your mobile number");
                                        startTimer(timerTextView, resendOTPTextView);
                                    }
                                });
                            }
                        } else {
                            // Second step: the OTP must be exactly 6 characters after trimming.
                            // Once the server accepts it, the reset dialog opens for the same
                            // number and this dialog is dismissed.
                            if (otpEditText.getText().toString().trim().isEmpty()) {
                                otpEditText.setError("Enter OTP");
                                otpEditText.requestFocus();
                            } else if (otpEditText.getText().toString().trim().length() != 6) {
                                otpEditText.setError("Enter valid OTP");
                                otpEditText.requestFocus();
                            } else {
                                new RunApi(context).post(new UserFunction().validateForgotOTP(mobileNumberEditText.getText().toString().trim(), otpEditText.getText().toString().trim()),new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        resetPassword(mobileNumberEditText.getText().toString().trim());
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                });

                resendOTPTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Re-requests the OTP for whatever number is in the field and restarts the
                        // countdown, which disables resend again for another 60 seconds.
                        new RunApi(context).post(new UserFunction().forgotOTP(mobileNumberEditText.getText().toString().trim()), new ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                showToast("We have sent OTP to your mobile number");
                                startTimer(timerTextView,resendOTPTextView);
                            }
                        });
                    }
                });

                dialog.show();
            }
        });
    }

    /*Check device verification status*/
    private void showDeviceVerificationDialog() {
        // Runs only when extras exist and the "deviceVerificationMessage" extra passes
        // ObjectUtil.notNull; otherwise no dialog is shown.
        if (getIntent().getExtras() != null && ObjectUtil.notNull(getIntent().getStringExtra("deviceVerificationMessage"))) {
            final String errorMessage = getIntent().getStringExtra("deviceVerificationMessage");

            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.device_verification_alert);

            // Blocks back and outside taps, so the message must be acknowledged with the OK
            // button.
            dialog.setCancelable(false);

            TextView messageTextView = (TextView)dialog.findViewById(R.id.messageTextView);
            Button okButton = (Button)dialog.findViewById(R.id.okButton);

            // Html.fromHtml parses any markup in the message, and toString keeps only the plain
            // text, so tags are not displayed.
            messageTextView.setText(Html.fromHtml(errorMessage).toString());

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*Login*/
    private void callLoginAPI(String mobileNumber, String password) {
        // ANDROID_ID identifies this device to the login request, alongside the number and
        // password.
        String uuid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        new RunApi(context).post(new UserFunction().loginAPI(mobileNumber, password,uuid,""), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    String userId = jsonObject.getJSONObject("user").getString("userId");
                    String profileName = jsonObject.getJSONObject("user").getString("name");
                    String profileEmail = jsonObject.getJSONObject("user").getString("email");
                    String profileMobile = jsonObject.getJSONObject("user").getString("mobile");

                    // Marks the session logged in and stores the profile fields. If any of the
                    // four keys is missing, the JSONException skips all of this, nothing is stored
                    // and the user stays on the login screen.
                    AppManager.getInstance(context).setLoginStatus(true);
                    AppManager.getInstance(context).setUserId(userId);
                    AppManager.getInstance(context).setProfileName(profileName);
                    AppManager.getInstance(context).setProfileEmail(profileEmail);
                    AppManager.getInstance(context).setProfileMobile(profileMobile);

                    Intent intent = new Intent(context, DashboardActivity.class);
                    // CLEAR_TASK with NEW_TASK removes the existing task's activities, so back
                    // from the dashboard does not return here; finish closes this screen as well.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /*Used for otp timer*/
    private void startTimer(final TextView timerTextView, final TextView resendOTPTextView) {
        // Cancelling the previous countdown keeps two timers from updating the same views when
        // resend is used.
        if (countDownTimer != null)
            countDownTimer.cancel();

        timerTextView.setVisibility(View.VISIBLE);
        // Resend is greyed and disabled for the whole countdown; onFinish restores the theme color
        // and re-enables it.
        resendOTPTextView.setTextColor(getResources().getColor(R.color.grey));
        resendOTPTextView.setEnabled(false);

        // Counts down 60,000 ms in 1,000 ms ticks.
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Splits the remaining time into minutes and seconds. For 45,300 ms, seconds = 45
                // % 60 = 45, and minutes = (45,300 − 45) / 1000 / 60 = 45 / 60 = 0 in integer
                // division. The label then reads "(0:45 second left to resend)", and seconds are
                // not zero-padded.
                long seconds = (millisUntilFinished / 1000) % 60;
                long minutes = ((millisUntilFinished - seconds) / 1000) / 60;

                timerTextView.setText("("+minutes + ":" + seconds+" second left to resend)");
            }

            public void onFinish() {
                resendOTPTextView.setTextColor(getResources().getColor(R.color.themeColor));
                resendOTPTextView.setEnabled(true);
                // Clears and hides the label, so it no longer shows a stale count.
                timerTextView.setText("");
                timerTextView.setVisibility(View.GONE);
            }

        }.start();
    }

    /*Reset Password*/
    private void resetPassword(final String mobile) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.dialog_reset_password);

        ImageView closeImageView = (ImageView)dialog.findViewById(R.id.closeImageView);
        final EditText passwordEditText = (EditText)dialog.findViewById(R.id.passwordEditText);
        final EditText confirmPasswordEditText = (EditText)dialog.findViewById(R.id.confirmPasswordEditText);
        Button submitButton = (Button)dialog.findViewById(R.id.submitButton);

        // Back and outside taps do not close it; the close icon dismisses it without changing the
        // password.
        dialog.setCancelable(false);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-empty and equal after trimming. The trimmed new password
                // is what gets sent, with the mobile number carried over from the verified OTP
                // step.
                if (passwordEditText.getText().toString().trim().isEmpty()) {
                    passwordEditText.setError("Please enter new Password");
                    passwordEditText.requestFocus();
                } else if (confirmPasswordEditText.getText().toString().trim().isEmpty()) {
                    confirmPasswordEditText.setError("Please re-enter new Password");
                    confirmPasswordEditText.requestFocus();
                } else if (!passwordEditText.getText().toString().trim().equals(confirmPasswordEditText.getText().toString().trim())) {
                    confirmPasswordEditText.setError("Both Password should be same");
                    confirmPasswordEditText.requestFocus();
                } else {
                    new RunApi(context).post(new UserFunction().resetPassword(mobile, passwordEditText.getText().toString().trim()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // Same handling as a successful login: store the returned user and
                            // replace the task with the dashboard, so a reset also signs the user
                            // in.
                            try {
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
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } catch (JSONException e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    /**
     * Read by the forgot dialog's submit handler to choose between requesting and verifying an
     * OTP. It is set true only after the OTP request succeeds.
     */
    boolean isOTPMode = false;
}
