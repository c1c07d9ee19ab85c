/*
 * Lists the user's attempted online exams and lets them start a new one by entering an exam key.
 * onCreate wires the start button and then requests the list; success fills the recycler with
 * MyAttemptedMCQAdapter, while an error shows the not-found panel with the server message. The key
 * dialog posts the trimmed key with the user id, parses the "data" object into an Exam and opens
 * OnlineMultiSelectExamActivity for "Multiple" questions or OnlineExamActivity otherwise.
 */
package co.lorrefen.study.trend1.mcq.online;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.MenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.mcq.adapters.MyAttemptedMCQAdapter;
import co.lorrefen.study.trend1.mcq.models.Exam;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineExamListActivity extends MenuActivity {

    RecyclerView recyclerView;
    /**
     * Panel that shows the server's message when the exam list request fails.
     */
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_online_exam_list);

        setTitle("Online MCQ");
        showBackButton();

        // init must run before myExamList, because its callbacks use the recycler and panel set
        // here.
        init();

        myExamList();
    }

    private void init() {
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getExamByKey();
            }
        });

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);

        // Hidden until the list request reports an error.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }


    /**
     * Key entry dialog with no title and a white background; the close icon only dismisses it.
     */
    private void getExamByKey() {
        Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        dialog.setContentView(R.layout.mcq_dialog_enter_key_start_test);

        dialog.findViewById(R.id.closeImageView).setOnClickListener(v -> {
            dialog.dismiss();
        });

        EditText examKeyEditText = dialog.findViewById(R.id.examKeyEditText);
        Button submitButton = dialog.findViewById(R.id.submitButton);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty or blank key sends no request and shows an inline error instead.
                if (examKeyEditText.getText().toString().trim().isEmpty()) {
                    examKeyEditText.setError("Enter exam key");
                    examKeyEditText.requestFocus();
                } else {
                    new RunApi(getContext()).post(new UserFunction().getExamByKey(examKeyEditText.getText().toString().trim(),
                            AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            // The dialog closes before parsing, so a JSONException leaves it
                            // closed with only a printed stack trace.
                            dialog.dismiss();
                            try {
                                Exam exam = new Gson().fromJson(jsonObject.getString("data"), Exam.class);
                                Intent intent;
                                // The case-insensitive "Multiple" type chooses the multi-select
                                // screen, and the multi_select flag records the same choice.
                                if (exam.getQuestionType().equalsIgnoreCase("Multiple")) {
                                    intent = new Intent(getContext(), OnlineMultiSelectExamActivity.class);
                                    intent.putExtra("multi_select", true);
                                } else {
                                    intent = new Intent(getContext(), OnlineExamActivity.class);
                                    intent.putExtra("multi_select", false);
                                }
                                intent.putExtra("exam", exam);
                                // OnlineExamActivity takes its timer mode from the exam itself,
                                // not from this extra.
                                intent.putExtra("timer", exam.getTime());

                                startActivity(intent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onErrorMessage(Context context, String error) {
                            // On error the key dialog stays open, so another key can be tried.
                            Util.alertDialog(getContext(), "Error", error);
                        }
                    });
                }
            }
        });

        dialog.show();
    }

    private void myExamList() {
        new RunApi(this).post(new UserFunction().myExamList(
                AppManager.getInstance(getContext()).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The "data" array is mapped straight onto Exam objects by Gson.
                    Exam[] exams = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), Exam[].class);
                    recyclerView.setAdapter(new MyAttemptedMCQAdapter(getContext(), exams));
                } catch (JSONException e) {
                    // A missing or malformed "data" array is only logged, leaving the list empty
                    // and the not-found panel hidden.
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String error) {
                // The error path is the only one that shows the panel, using the server's text as
                // the message.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(error);
            }
        });

    }
}
