/*
 * Collects the settings for a new offline multiple-choice exam from a form, stores it through
 * DatabaseHelper and opens the matching exam screen. Three read-only fields (timer, option count,
 * question type) are filled from a bottom dialog holding a spinner. openFilterLayout records which
 * field is being chosen in activeType, and onItemSelected reads it to pick both the value array
 * and the target field. The start button checks the form, saves an Exam row marked "started" with
 * type "multiple" or "single", and passes the new row id and the timer text to
 * MultiSelectExamActivity or ExamActivity.
 */
package co.lorrefen.study.trend1.mcq.offline;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import co.lorrefen.study.trend1.MenuActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.db.DatabaseHelper;
import co.lorrefen.study.trend1.mcq.models.Exam;

public class CreateMCQTestActivity extends MenuActivity implements AdapterView.OnItemSelectedListener {
    /**
     * Form fields; options, timer and questionType hold the values written by onItemSelected, such
     * as "4", "CountDown" or "Single", not the spinner labels.
     */
    EditText title, desc, correct, wrong, question, timer, options, duration,questionType;
    Button start;
    ImageButton insight;
    Dialog mDialog;
    /**
     * Which field the open spinner dialog is editing: "option", "timer" or "question_type". Set by
     * openFilterLayout and read by onItemSelected.
     */
    String activeType = "option";
    /**
     * Label arrays are paired by index with the value arrays below, so each pair must keep the
     * same length and order; choosing position 1, "5 Options", writes valuesArray[1], "5".
     */
    String[] optionsArray = {"4 Options", "5 Options"};
    String[] optionsArrayTimer = {"Stop Watch", "Count Down"};
    String[] questionTypeArray = {"Single Correct", "Multiple Correct"};
    String[] questionTypeValueArray = {"Single", "Multiple"};
    String[] valuesArray = {"4", "5"};
    String[] valuesArrayTimer = {"StopWatch", "CountDown"};
    DatabaseHelper db;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.mcq_activity_create_test);
        setTitle("Offline MCQ");
        showBackButton();

        db = new DatabaseHelper(this);
        init();
    }

    private void init() {
        insight = findViewById(R.id.ib_insight);
        insight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CreateMCQTestActivity.this, ExamListActivity.class));
            }
        });
        title = findViewById(R.id.et_title);
        desc = findViewById(R.id.et_desc);
        question = findViewById(R.id.et_total_question);
        options = findViewById(R.id.actv_options);
        correct = findViewById(R.id.et_correct);
        wrong = findViewById(R.id.et_wrong);
        duration = findViewById(R.id.et_duration);
        timer = findViewById(R.id.et_timer);
        questionType = findViewById(R.id.actv_question_type);


        // Clicking one of these fields opens the chooser dialog; the string passed decides both
        // the list shown and the field that receives the choice.
        timer.setOnClickListener(view -> openFilterLayout("timer"));
        options.setOnClickListener(view -> openFilterLayout("option"));
        questionType.setOnClickListener((view -> openFilterLayout("question_type")));


        start = findViewById(R.id.btn_start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title_string = title.getText().toString();
                String desc_string = desc.getText().toString();
                String question_string = question.getText().toString();
                String options_string = options.getText().toString();
                String correct_string = correct.getText().toString();
                String wrong_string = wrong.getText().toString();
                String duration_string = duration.getText().toString();
                String timer_string = timer.getText().toString();


                // Duration may be blank only in stopwatch mode: with timer "StopWatch" and no
                // duration the form passes, with "CountDown" and no duration the toast is shown.
                // The question-type field is not checked, so a blank one takes the single-correct
                // path below.
                if (title_string.equalsIgnoreCase("") || desc_string.equalsIgnoreCase("")
                        || correct_string.equalsIgnoreCase("") || wrong_string.equalsIgnoreCase("")
                        || question_string.equalsIgnoreCase("") || (duration_string.equalsIgnoreCase("") && !timer_string.equalsIgnoreCase("StopWatch"))
                        || options_string.equalsIgnoreCase("")) {
                    Toast.makeText(CreateMCQTestActivity.this, "Fill all section!", Toast.LENGTH_SHORT).show();
                } else {

                    long return_id;

                    // The option count is "4" or "5" from valuesArray. A blank duration, allowed
                    // only for stopwatch, becomes 0, which ExamActivity treats as no time limit.
                    int questions = Integer.parseInt(question.getText().toString());
                    int duration_value = duration.getText().toString().equals("") ? 0
                            : Integer.parseInt(duration.getText().toString());
                    int options_value = Integer.parseInt(options.getText().toString());
                    Intent intent;
                    // Only the value "Multiple" selects the multiple-answer screen; "Single" or an
                    // empty field goes to ExamActivity.
                    if (questionType.getText().toString().equalsIgnoreCase("Multiple"))
                    {
                        // The new row starts with status "started" and empty answer strings, and
                        // its last argument records the question type; db.add returns the row id
                        // passed on below.
                        return_id = db.add(new Exam(
                                title_string,
                                desc_string,
                                questions,
                                options_value,
                                0,
                                0,
                                duration_value,
                                Float.parseFloat(correct.getText().toString().trim()),
                                Float.parseFloat(wrong.getText().toString().trim()),
                                0.0f,
                                0.0f,
                                0.0f,
                                "",
                                "",
                                "",
                                "",
                                "started", 0,"multiple"
                        ));
                        intent = new Intent(CreateMCQTestActivity.this, MultiSelectExamActivity.class);
                        intent.putExtra("multi_select",true);
                    }
                    else
                    {
                        return_id = db.add(new Exam(
                                title_string,
                                desc_string,
                                questions,
                                options_value,
                                0,
                                0,
                                duration_value,
                                Float.parseFloat(correct.getText().toString().trim()),
                                Float.parseFloat(wrong.getText().toString().trim()),
                                0.0f,
                                0.0f,
                                0.0f,
                                "",
                                "",
                                "",
                                "",
                                "started", 0,"single"
                        ));
                        intent = new Intent(CreateMCQTestActivity.this, ExamActivity.class);
                        intent.putExtra("multi_select",false);
                    }

                    // ExamActivity parses "id" back to an int and reads "timer" as "StopWatch",
                    // "CountDown" or empty; anything but "StopWatch" runs as count-down there.
                    intent.putExtra("id", String.valueOf(return_id));
                    intent.putExtra("timer", timer.getText().toString());
                    startActivity(intent);
                    Toast.makeText(CreateMCQTestActivity.this, "Exam Created Successfully!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds a fresh dialog on each call, with a spinner filled from the label array for type; any
     * type other than "timer" or "question_type" shows the option-count labels. This activity is
     * the spinner's listener, so the choice reaches onItemSelected.
     */
    public void openFilterLayout(String type) {

        activeType = type;
        mDialog = new Dialog(this);
        mDialog.setContentView(R.layout.mcq_dialog_filter);
        mDialog.setCancelable(true);

        Spinner spinner = mDialog.findViewById(R.id.filter_spinner);
        spinner.setOnItemSelectedListener(this);

        ArrayAdapter adapter;

        if (type.equalsIgnoreCase("timer")) {
            adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, optionsArrayTimer);
        }
        else if(activeType.equalsIgnoreCase("question_type"))
        {
            adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, questionTypeArray);
        }
        else {
            adapter = new ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, optionsArray);
        }

        spinner.setAdapter(adapter);

        // Styles the window as a full-width sheet at the bottom of the screen with the background
        // dimmed; the width is changed on a copy of the current window attributes and applied
        // back.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(mDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mDialog.getWindow().setAttributes(layoutParams);
        mDialog.show();

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        // Maps the spinner position to the stored value for the field named by activeType; with
        // activeType "timer", position 0 writes "StopWatch". Any type other than "option" or
        // "question_type" writes the timer field.
        if (activeType.equalsIgnoreCase("option")) {
            options.setText(valuesArray[position]);
        }
        else if(activeType.equalsIgnoreCase("question_type"))
        {
            questionType.setText(questionTypeValueArray[position]);
        }
        else {
            timer.setText(valuesArrayTimer[position]);
        }

    }

    /**
     * No action: each field keeps its last value when nothing is selected.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
