/*
 * Shows a multiple-choice test in a ViewPager, one question per page, built from a shared list of
 * TestDetail objects that the adapter reads and changes. In test mode, taps on options A to E
 * store a letter on that page's TestDetail, and each page build turns a stored letter into the
 * attempt flag. In solution mode no taps are taken; pages mark the correct option and any wrong
 * pick, and show the solution. The count, score and accuracy methods read the same list, so they
 * reflect only answers whose attempt flag a page build has already set. setViewSolutionMode
 * switches modes and rebuilds the pages.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestDetail;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.service.UserFunction;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TestAdapter extends PagerAdapter {

    Context context;
    /**
     * Holds the caller's list by reference; the option listeners and instantiateItem change its
     * TestDetail objects in place, so the caller sees every answer and attempt flag.
     */
    public List<TestDetail> testDetailList;
    /**
     * Read only when a page is built, so setting this field directly leaves pages already on
     * screen unchanged; setViewSolutionMode also rebuilds them.
     */
    public boolean isViewSolutionMode;
    LayoutInflater layoutInflater;

    /**
     * Both flags count as on only when equal to "1"; they are compared with equals, so a null
     * value throws when a page or score uses it.
     */
    private String supportAdvance, supportNegativeMarking;
    /**
     * Points taken off for each wrong answer when negative marking is on, for example 0.25.
     */
    private float negativeMark;


    public TestAdapter(Context context, List<TestDetail> testDetailList, String supportAdvance, String supportNegativeMarking, float negativeMark) {
        this.context = context;
        this.testDetailList = testDetailList;
        this.supportAdvance = supportAdvance;
        this.supportNegativeMarking = supportNegativeMarking;
        this.negativeMark = negativeMark;

        // Created once and reused for every page this adapter inflates.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One page per list entry; an empty list gives no pages.
        return testDetailList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the inflated page View itself as the key, so a plain identity
        // match is enough.
        return view.equals(object);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Nothing is cached; a page that comes back is inflated again from its TestDetail.
        container.removeView((View) object);
    }

    @Nullable
    @Override
    public Parcelable saveState() {
        // No pager state is saved or restored here; answers live only in testDetailList.
        return null;
    }

    @Override
    public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
    }

    // Forces every page to be recreated on notifyDataSetChanged
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Not attached on inflation, because the view is added to the container at the end of this
        // method.
        View view = layoutInflater.inflate(R.layout.item_test, container, false);

        TextView questionTextView = view.findViewById(R.id.questionTextView);
        ImageView questionImageView = view.findViewById(R.id.questionImageView);

        LinearLayout optionALayout = view.findViewById(R.id.optionALayout);
        TextView optionATextView = view.findViewById(R.id.optionATextView);
        ImageView optionAImageView = view.findViewById(R.id.optionAImageView);

        LinearLayout optionBLayout = view.findViewById(R.id.optionBLayout);
        TextView optionBTextView = view.findViewById(R.id.optionBTextView);
        ImageView optionBImageView = view.findViewById(R.id.optionBImageView);

        LinearLayout optionCLayout = view.findViewById(R.id.optionCLayout);
        TextView optionCTextView = view.findViewById(R.id.optionCTextView);
        ImageView optionCImageView = view.findViewById(R.id.optionCImageView);

        LinearLayout optionDLayout = view.findViewById(R.id.optionDLayout);
        TextView optionDTextView = view.findViewById(R.id.optionDTextView);
        ImageView optionDImageView = view.findViewById(R.id.optionDImageView);

        LinearLayout optionELayout = view.findViewById(R.id.optionELayout);
        TextView optionETextView = view.findViewById(R.id.optionETextView);
        ImageView optionEImageView = view.findViewById(R.id.optionEImageView);

        LinearLayout solutionLinearLayout = view.findViewById(R.id.solutionLinearLayout);
        // Hidden by default; only solution mode with a solution present makes it visible.
        solutionLinearLayout.setVisibility(View.GONE);
        TextView solutionTextView = view.findViewById(R.id.solutionTextView);
        ImageView solutionImageView = view.findViewById(R.id.solutionImageView);

        // The option listeners below capture this object, so each tap writes to the list entry at
        // this position.
        TestDetail testDetail = testDetailList.get(position);

        Log.e("testDetail (" + position + ")" , new Gson().toJson(testDetail));
        // getAttemptCount runs before this page sets its own flag, so a newly locked answer on
        // this page is not yet in the logged total.
        Log.e("testDetail1- (" + position + ")" , "Total Attempt => "+getAttemptCount() + " current attempt =>" + testDetail.isAttempt() + " quesID = "+testDetail.getQuestionId()+ " user ans ="+testDetail.getUserAnswer());

        // Question and option strings are rendered as HTML, so markup in the data is shown
        // formatted.
        questionTextView.setText(Html.fromHtml(testDetail.getQuestion()));
        optionATextView.setText(Html.fromHtml(testDetail.getOptionA()));
        optionBTextView.setText(Html.fromHtml(testDetail.getOptionB()));
        optionCTextView.setText(Html.fromHtml(testDetail.getOptionC()));
        optionDTextView.setText(Html.fromHtml(testDetail.getOptionD()));
        optionETextView.setText(Html.fromHtml(testDetail.getOptionE()));

        // The fifth option row shows only when supportAdvance is "1"; its text and image are still
        // filled in while hidden.
        optionELayout.setVisibility(supportAdvance.equals("1") ? View.VISIBLE : View.GONE);

        if (ObjectUtil.notNull(testDetail.getUserAnswer())) {
            // Here a question is marked attempted, as by Next and on submitting. Taps only set the
            // user answer, so a choice can still be changed until this page is built again, for example
            // after notifyDataSetChanged or after paging away and back. From then on the choice is
            // locked.
            testDetail.setAttempt(true);
            // Only one option gets the selected colour and the rest go white, for example "C"
            // colours C and whitens A, B, D and E. A letter outside A to E leaves the layout's own
            // backgrounds.
            switch (testDetail.getUserAnswer()) {
                case "A":
                    optionALayout.setBackgroundResource(R.color.list_bg_background);

                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "B":
                    optionBLayout.setBackgroundResource(R.color.list_bg_background);

                    optionALayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "C":
                    optionCLayout.setBackgroundResource(R.color.list_bg_background);

                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "D":
                    optionDLayout.setBackgroundResource(R.color.list_bg_background);

                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionELayout.setBackgroundResource(R.color.white);
                    break;
                case "E":
                    optionELayout.setBackgroundResource(R.color.list_bg_background);

                    optionALayout.setBackgroundResource(R.color.white);
                    optionBLayout.setBackgroundResource(R.color.white);
                    optionCLayout.setBackgroundResource(R.color.white);
                    optionDLayout.setBackgroundResource(R.color.white);
                    break;
            }
        }

        // Each image is loaded from QUESTION_IMAGE_HOST with the stored name appended, for example
        // host plus "q12.png". When there is no name the view is set to GONE, so no empty space is
        // left.
        if (ObjectUtil.notNull(testDetail.getQuestionImg())) {
            questionImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getQuestionImg())
                    .into(questionImageView);
        } else {
            questionImageView.setVisibility(View.GONE);
        }

        // The same load-or-hide rule is repeated for each option image.
        if (ObjectUtil.notNull(testDetail.getOptionAImg())) {
            optionAImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionAImg())
                    .into(optionAImageView);
        } else {
            optionAImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionBImg())) {
            optionBImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionBImg())
                    .into(optionBImageView);
        } else {
            optionBImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionCImg())) {
            optionCImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionCImg())
                    .into(optionCImageView);
        } else {
            optionCImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionDImg())) {
            optionDImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionDImg())
                    .into(optionDImageView);
        } else {
            optionDImageView.setVisibility(View.GONE);
        }

        if (ObjectUtil.notNull(testDetail.getOptionEImg())) {
            optionEImageView.setVisibility(View.VISIBLE);
            Picasso.get()
                    .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getOptionEImg())
                    .into(optionEImageView);
        } else {
            optionEImageView.setVisibility(View.GONE);
        }

        // Listeners are attached only in test mode; in solution mode the options have no click
        // handling.
        if (!isViewSolutionMode) {

            optionALayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Once a page build has set the attempt flag, taps no longer change the colour
                    // or the stored letter.
                    if(!testDetail.isAttempt()) {
                        // The colours must match the switch on the stored answer above, so a tap
                        // and a rebuilt page look the same.
                        optionALayout.setBackgroundResource(R.color.list_bg_background);

                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);

                        // Stored letters must be the uppercase letters the switches and the answer
                        // comparisons expect.
                        testDetail.setUserAnswer("A");
                    }
                }
            });

            // Same pattern as option A, storing "B".
            optionBLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);

                        optionBLayout.setBackgroundResource(R.color.list_bg_background);

                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);

                        testDetail.setUserAnswer("B");
                    }
                }
            });

            // Same pattern, storing "C".
            optionCLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);

                        optionCLayout.setBackgroundResource(R.color.list_bg_background);

                        optionDLayout.setBackgroundResource(R.color.white);
                        optionELayout.setBackgroundResource(R.color.white);

                        testDetail.setUserAnswer("C");
                    }
                }
            });

            // Same pattern, storing "D".
            optionDLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);

                        optionDLayout.setBackgroundResource(R.color.list_bg_background);
                        optionELayout.setBackgroundResource(R.color.white);

                        testDetail.setUserAnswer("D");
                    }
                }
            });

            // Same pattern, storing "E".
            optionELayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!testDetail.isAttempt()) {
                        optionALayout.setBackgroundResource(R.color.white);
                        optionBLayout.setBackgroundResource(R.color.white);
                        optionCLayout.setBackgroundResource(R.color.white);
                        optionDLayout.setBackgroundResource(R.color.white);

                        optionELayout.setBackgroundResource(R.color.list_bg_background);

                        testDetail.setUserAnswer("E");
                    }
                }
            });
        } else {

            // Every option is reset to white first so that the correct and wrong drawables below
            // are the only marks. Without this reset, a colour set from the stored answer earlier
            // in this method would remain.
            optionALayout.setBackgroundResource(R.color.white);
            optionBLayout.setBackgroundResource(R.color.white);
            optionCLayout.setBackgroundResource(R.color.white);
            optionDLayout.setBackgroundResource(R.color.white);
            optionELayout.setBackgroundResource(R.color.white);

            // Needs both the flag and a stored letter; a selection that was never locked is shown
            // as unanswered.
            if (testDetail.isAttempt() && ObjectUtil.notNull(testDetail.getUserAnswer())) {
                // getAnswer must be non-null here, since equals is called on it. For example,
                // answer "B" with user answer "B" marks only B as correct.
                if (testDetail.getAnswer().equals(testDetail.getUserAnswer())) {
                    switch (testDetail.getAnswer()) {
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                    }
                } else {
                    // In this branch the two letters differ, so marking the correct option and
                    // then the wrong pick never overwrite each other. For example, answer "B" and
                    // user "D" mark B correct and D wrong.
                    switch (testDetail.getAnswer()) {
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_correct_bg);
                            break;
                    }

                    switch (testDetail.getUserAnswer()) {
                        case "A":
                            optionALayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "B":
                            optionBLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "C":
                            optionCLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "D":
                            optionDLayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                        case "E":
                            optionELayout.setBackgroundResource(R.drawable.test_ans_wrong_bg);
                            break;
                    }
                }
            } else {
                // Unanswered questions show only the correct option, using the separate default
                // correct style.
                switch (testDetail.getAnswer()) {
                    case "A":
                        optionALayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "B":
                        optionBLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "C":
                        optionCLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "D":
                        optionDLayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                    case "E":
                        optionELayout.setBackgroundResource(R.drawable.test_ans_correct__default_bg);
                        break;
                }
            }

            // The solution image is checked only inside this block, so an image with no solution
            // text is not shown.
            if (ObjectUtil.notNull(testDetail.getSolution())) {
                solutionLinearLayout.setVisibility(View.VISIBLE);
                solutionTextView.setText(Html.fromHtml(testDetail.getSolution()));
                if (ObjectUtil.notNull(testDetail.getSolutionImg())) {
                    solutionImageView.setVisibility(View.VISIBLE);
                    Picasso.get()
                            .load(UserFunction.QUESTION_IMAGE_HOST + testDetail.getSolutionImg()).into(solutionImageView);
                } else {
                    solutionImageView.setVisibility(View.GONE);
                }
            }
        }

        // The same view is returned as the page key that isViewFromObject matches.
        container.addView(view, 0);
        return view;
    }

    /**
     * Counts the flags set when pages are built, by Next or on submitting, not taps that have not
     * yet been followed by one of these.
     */
    public int getAttemptCount() {
        // Walks the whole list on each call, so the cost grows with the number of questions.
        int count = 0;
        for(TestDetail detail : testDetailList){
            if (detail.isAttempt()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts an answer as correct only if the attempt flag is set, both letters are present and
     * they are equal as strings, case included. It reads the answer field directly.
     */
    public int getCorrectCount() {
        int count = 0;
        for(TestDetail detail : testDetailList){
            if (detail.isAttempt() && ObjectUtil.notNull(detail.getUserAnswer()) && ObjectUtil.notNull(detail.answer) && detail.getUserAnswer().equals(detail.answer)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts locked answers that differ from the key; attempted items missing either letter are
     * counted neither correct nor wrong.
     */
    public int getWrongCount() {
        int count = 0;
        for(TestDetail detail : testDetailList){
            if (detail.isAttempt() && ObjectUtil.notNull(detail.getUserAnswer()) && ObjectUtil.notNull(detail.answer) && !detail.getUserAnswer().equals(detail.answer)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same correct and wrong tests as getCorrectCount and getWrongCount, but counts in
     * float for the negative-marking arithmetic.
     */
    public float getScore() {

        float correct = 0, wrong = 0, score = 0;

        for (TestDetail detail : testDetailList) {
            if (detail.isAttempt() && ObjectUtil.notNull(detail.getUserAnswer()) && ObjectUtil.notNull(detail.answer) && detail.getUserAnswer().equals(detail.answer)) {
                correct++;
            }
            if(detail.isAttempt() && ObjectUtil.notNull(detail.getUserAnswer()) && ObjectUtil.notNull(detail.answer) && !detail.getUserAnswer().equals(detail.answer)) {
                wrong++;
            }
        }



        // For example, 8 correct and 4 wrong with a mark of 0.25 give 8 − 1 = 7; without negative
        // marking the score is 8. The score can drop below zero: 1 correct and 8 wrong at 0.5 give
        // −3.
        if (supportNegativeMarking.equals("1")) {
            score = (correct - (wrong * negativeMark));
        } else {
            score = correct;
        }

        return score;
    }

    /**
     * The same negative-marked score as getScore, taken as a percentage of attempted questions
     * rather than of all questions.
     */
    public float getAccuracy() {

        float attempted = 0, correct = 0, wrong = 0;

        for (TestDetail detail : testDetailList) {
            if (detail.isAttempt()) {
                // An attempted item counts toward the denominator even when a missing letter keeps
                // it out of both correct and wrong.
                attempted++;
                if (ObjectUtil.notNull(detail.getUserAnswer()) && ObjectUtil.notNull(detail.answer) && detail.getUserAnswer().equals(detail.answer)) {
                    correct++;
                }

                if(ObjectUtil.notNull(detail.getUserAnswer()) && ObjectUtil.notNull(detail.answer) && !detail.getUserAnswer().equals(detail.answer)) {
                    wrong++;
                }
            }
        }

        float score;

        if (supportNegativeMarking.equals("1")) {
            score = (correct - (wrong * negativeMark));
        } else {
            score = correct;
        }

        // For example, 10 attempted, 6 correct, 4 wrong with a 0.25 mark give a score of 5, so (5
        // × 100) / 10 = 50.0. With none attempted, 0 is returned instead of the NaN that 0/0 in
        // float would give.
        if (attempted > 0) {
            return (score * 100) / attempted;
        }

        return 0.0f;
    }

    /**
     * Counts correct answers for indices from start up to but not including end, for example (0,
     * 25) for the first 25 questions. Indices outside the list make List.get throw.
     */
    public int getSubjectWiseResult(int start, int end) {
        int correct = 0;
        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt() && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer()) && ObjectUtil.notNull(testDetailList.get(i).getAnswer()) && testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                correct++;
            }
        }
        return correct;
    }

    /**
     * Uses the same half-open range as getSubjectWiseResult, with the same attempt and presence
     * checks but the opposite comparison.
     */
    public int getSubjectWiseWrongResult(int start, int end) {
        int wrong = 0;
        for (int i = start; i < end; i++) {
            if (testDetailList.get(i).isAttempt() && ObjectUtil.notNull(testDetailList.get(i).getUserAnswer()) && ObjectUtil.notNull(testDetailList.get(i).getAnswer()) && !testDetailList.get(i).getUserAnswer().equals(testDetailList.get(i).getAnswer())) {
                wrong++;
            }
        }
        return wrong;
    }

    /**
     * notifyDataSetChanged rebuilds the pages in the new mode. On each rebuilt page, a selected
     * but unlocked answer is locked before the solution colours are applied, so the tapped option
     * is marked as an answer. Pages the pager does not rebuild keep their flags as they were.
     */
    public void setViewSolutionMode(boolean isViewSolutionMode) {
        this.isViewSolutionMode = isViewSolutionMode;
        notifyDataSetChanged();
    }

}
