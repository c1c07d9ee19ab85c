/*
 * Binds a JSON array of test records to RecyclerView rows. Each row shows the test name, its
 * question count and time, the participant count, a FREE or PAID label, and either a start button
 * or a buy button picked from the access, isPurchased and live flags. Tapping start builds an
 * Intent for TestActivity with the test's settings and a per-category question breakdown. A
 * finished or half-done test first gets a dialog, which can view solutions, resume, or (when
 * reattempt is enabled) delete the saved test on the server and start again. jsonArrayOriginal
 * holds every loaded row and jsonArray the shown rows; the filter narrows jsonArray by test name,
 * and clearAll and addData set both to one array.
 */
package co.lorrefen.study.trend1.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.BasePaymentActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.TestActivity;
import co.lorrefen.study.trend1.TestCategoryDetail;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestDetailListAdapter extends RecyclerView.Adapter<TestDetailListAdapter.ViewHolder> implements Filterable {
    //Declaring Variable
    private Context context;
    /**
     * Rows currently on screen; onBindViewHolder and getItemCount read it and publishResults
     * replaces it.
     */
    private JSONArray jsonArray;
    /**
     * Full unfiltered list that every search runs over; it starts as the same reference as
     * jsonArray.
     */
    private JSONArray jsonArrayOriginal;
    String coursePackageId, coursePrice;
    /**
     * Passed to showCourseInfo by every row's buy button, so all rows open the same course.
     */
    String courseId;
    /**
     * Set once in the constructor; it picks the wording of the finished-test dialog and whether
     * its Start New button is shown.
     */
    boolean REATTEMPT_TEST = false;


    //Constructor of this class
    public TestDetailListAdapter(Context context, JSONArray jsonArray, String courseId) {
        this.context = context;
        this.jsonArray = jsonArray;
        this.jsonArrayOriginal = jsonArray;

        this.courseId = courseId;

        // Read only at construction, so a later configuration change is not seen by this adapter
        // instance.
        if (ConfigurationDetail.isEnabled(AppManager.getInstance(context).getConfiguration("reattempt_test_enabled"))) {
            REATTEMPT_TEST = true;
        }
    }


    //Set View inside ViewHolder Class
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView freeOrPaidTextView, participantsCountTextView, testNameTextView, questionQuantityTextView;
        public RelativeLayout startNowRelativeLayout;
        public Button startNowButton, buyNowButton;

        /**
         * Looks up each child once per inflated row, so later binds reuse these references instead
         * of searching the view tree.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            freeOrPaidTextView = (TextView) itemView.findViewById(R.id.freeOrPaidTextView);
            participantsCountTextView = (TextView) itemView.findViewById(R.id.participantsCountTextView);
            testNameTextView = (TextView) itemView.findViewById(R.id.testNameTextView);
            questionQuantityTextView = (TextView) itemView.findViewById(R.id.questionQuantityTextView);

            startNowRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.startNowRelativeLayout);
            startNowButton = (Button) itemView.findViewById(R.id.startNowButton);
            buyNowButton = (Button) itemView.findViewById(R.id.buyNowButton);
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout params resolve.
        View view = layoutInflater.inflate(R.layout.item_online_test, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // position indexes the filtered array, not jsonArrayOriginal.
            JSONObject jsonObject = (JSONObject) jsonArray.get(position);

            String testId = jsonObject.getString("testId");
            String testName = jsonObject.getString("testName");
            String testTime = jsonObject.getString("testTime");
            String totalQuestion = jsonObject.getString("totalQuestion");
            String participants = jsonObject.getString("participants");
            String questionsNo = jsonObject.getString("questionsNo");
            String category = jsonObject.getString("category");
            String access = jsonObject.getString("access");
            String isTestAttempt = jsonObject.getString("isTestAttempt");
            String isTestFinished = jsonObject.getString("isTestFinished");

            String supportAdvance = jsonObject.getString("supportAdvance");
            String supportNegativeMarking = jsonObject.getString("supportNegativeMarking");
            float negativeMark = Float.parseFloat(jsonObject.getString("negativeMark"));

            String isPurchased = jsonObject.getString("isPurchased");
            // Only the exact string "1" counts as live; "0", "true" or any other value is treated
            // as not live.
            boolean isLive = jsonObject.getString("live").equals("1");
            // The layout's label, which a recycled row that said Coming Soon would otherwise keep.
            holder.buyNowButton.setText("BUY NOW");

            // access "1" means paid and any other value takes the free branch; e.g. access "1",
            // isPurchased "1", live "0" gives a PAID label, a Coming Soon button and a hidden
            // start button.
            if (access.equals("1")) {
                holder.freeOrPaidTextView.setText("PAID");
                holder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.red));

                //Check whether user already purchased, then show START TEST button
                if (isPurchased.equals("1")) {
                    holder.buyNowButton.setVisibility(View.GONE);
                    holder.startNowButton.setVisibility(View.VISIBLE);

                    //If the test is not live, show Coming Soon instead of the start button
                    if (!isLive) {
                        holder.buyNowButton.setText("Coming Soon");
                        holder.buyNowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.buyNowButton.setVisibility(View.VISIBLE);
                        holder.startNowButton.setVisibility(View.GONE);

                    }

                } else {
                    // Paid and not bought: the buy button keeps the BUY NOW label set above and
                    // opens the course info.
                    holder.buyNowButton.setVisibility(View.VISIBLE);
                    holder.startNowButton.setVisibility(View.GONE);
                }
            } else {
                // Free tests show start by default; the not-live check below can swap it for the
                // buy button.
                holder.startNowButton.setVisibility(View.VISIBLE);
                holder.buyNowButton.setVisibility(View.GONE);

                holder.freeOrPaidTextView.setText("FREE");
                holder.freeOrPaidTextView.setTextColor(context.getResources().getColor(R.color.green));

                //If the test is not live, hide the start button
                if (!isLive) {
                    holder.buyNowButton.setVisibility(View.VISIBLE);
                    holder.startNowButton.setVisibility(View.GONE);

                    // For example a free test with live "0" and isPurchased "0" keeps a visible
                    // button labelled BUY NOW.
                    if (isPurchased.equals("1")) {
                        holder.buyNowButton.setText("Coming Soon");
                        holder.buyNowButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }

            // Set on every bind whether or not the button is visible, so a Coming Soon button also
            // opens the course info when tapped.
            holder.buyNowButton.setOnClickListener(v -> showCourseInfo(courseId));
            holder.testNameTextView.setText(testName);
            // E.g. totalQuestion "50" and testTime "60" display as "50 question * 60 min".
            holder.questionQuantityTextView.setText(totalQuestion + " question * " + testTime + " min");
            holder.participantsCountTextView.setText(participants);


            //Finished test shows VIEW SOLUTIONS, started test shows RESUME TEST, otherwise START NOW
            if (isTestFinished.equals("1")) {
                holder.startNowButton.setText("VIEW SOLUTIONS");
                holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_blue);
                holder.startNowButton.setTextColor(context.getResources().getColor(R.color.blue));
            } else {
                // Only "0" together with an attempt flag of "1" counts as in progress;
                // isTestFinished "" with isTestAttempt "1" falls through to START NOW.
                if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {
                    holder.startNowButton.setText("RESUME TEST");
                    holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_yellow);
                    holder.startNowButton.setTextColor(context.getResources().getColor(R.color.yellow));
                } else {
                    holder.startNowButton.setText("START NOW");
                    holder.startNowButton.setBackgroundResource(R.drawable.button_bg_box_green);
                    holder.startNowButton.setTextColor(context.getResources().getColor(R.color.green));
                }
            }

            // The listener captures this bind's locals, so each row's tap uses the values from its
            // own record.
            holder.startNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    List<TestCategoryDetail> categoryDetailList = new ArrayList<>();

                    // The nth count in questionsNo pairs with the nth name in category: "10, 15"
                    // with "Math, Reasoning" gives Math 10 and Reasoning 15. category needs at
                    // least as many entries as questionsNo, or categories[i] throws
                    // ArrayIndexOutOfBoundsException.
                    String[] questions = questionsNo.split(",");
                    String[] categories = category.split(",");
                    for (int i = 0; i < questions.length; i++) {
                        TestCategoryDetail testCategoryDetail = new TestCategoryDetail();
                        // All spaces are removed, not just outer ones, so "General Knowledge"
                        // becomes "GeneralKnowledge".
                        testCategoryDetail.setCategory(categories[i].replace(" ", "").trim());
                        // A count that ObjectUtil.notNull rejects becomes 0; a non-numeric one
                        // makes parseInt throw NumberFormatException.
                        testCategoryDetail.setQuestionsNo(ObjectUtil.notNull(questions[i].replace(" ", "").trim()) ? Integer.parseInt(questions[i].replace(" ", "").trim()) : 0);

                        categoryDetailList.add(testCategoryDetail);
                    }

                    // Built before the branch so all launch paths send the same extras; only View
                    // Solution adds one more.
                    Intent intent = new Intent(context, TestActivity.class);
                    intent.putExtra("testId", testId);
                    intent.putExtra("questionsNo", questionsNo);
                    intent.putExtra("category", category);
                    // ArrayList is Serializable; the cast selects the Serializable overload of
                    // putExtra.
                    intent.putExtra("categoryList", (Serializable) categoryDetailList);
                    intent.putExtra("testTime", testTime);
                    intent.putExtra("supportAdvance", supportAdvance);
                    intent.putExtra("supportNegativeMarking", supportNegativeMarking);
                    intent.putExtra("negativeMark", negativeMark);


                    // Uses the same flags that chose the button label, so the label and the action
                    // match.
                    if (isTestFinished.equals("1")) {
                        //Show option to View Solutions or Start Test
                        final Dialog dialog = new Dialog(context);
                        // Must come before setContentView; Android rejects window features
                        // requested after content is set.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        // A transparent window background lets the dialog layout's own shape show
                        // instead of the default frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);

                        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
                        titleTextView.setText("Choose option");

                        TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
                        // With reattempt enabled this reads "...view solution or start new?",
                        // otherwise "...view solution?".
                        messageTextView.setText("You already submitted this test, do you want to view solution" + (REATTEMPT_TEST ? " or start new" : "") + "?");


                        Button noButton = (Button) dialog.findViewById(R.id.noButton);
                        Button yesButton = (Button) dialog.findViewById(R.id.yesButton);

                        noButton.setText("Start New");
                        if (REATTEMPT_TEST) {
                            noButton.setVisibility(View.VISIBLE);
                        } else {
                            noButton.setVisibility(View.GONE);
                        }
                        yesButton.setText("View Solution");

                        // Hidden unless REATTEMPT_TEST is true, so this path runs only when
                        // reattempts are enabled.
                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Delete all saved questions and start new test
                                new RunApi(context).post(new UserFunction().deleteSavedTest(new AppManager(context).getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        // Dismissal and launch happen only after the delete call
                                        // succeeds; the error callback below does nothing, so
                                        // after a failure the dialog stays open.
                                        dialog.dismiss();

                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context context, String errorMessage) {
                                    }
                                });
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The Intent gains isViewSolutions before launch, so TestActivity
                                // gets the plain test extras plus that flag.
                                dialog.dismiss();

                                //Open the test in solutions mode
                                intent.putExtra("isViewSolutions", true);
                                context.startActivity(intent);
                            }
                        });
                        dialog.show();
                    } else if (isTestFinished.equals("0") && isTestAttempt.equals("1")) {
                        //Show option to Resume test
                        final Dialog dialog = new Dialog(context);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.dialog_saved_test_options);

                        // No title is set here, so the dialog keeps whatever title its layout
                        // defines.
                        TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
                        messageTextView.setText("You are in middle of this test, do you want to resume this test?");


                        Button noButton = (Button) dialog.findViewById(R.id.noButton);
                        Button yesButton = (Button) dialog.findViewById(R.id.yesButton);

                        noButton.setText("Start New");
                        // Only Resume is offered in this dialog; the Start New button stays
                        // hidden.
                        noButton.setVisibility(View.GONE);
                        yesButton.setText("Resume");

                        noButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Delete all saved questions and start new test
                                new RunApi(context).post(new UserFunction().deleteSavedTest(new AppManager(context).getUserId(), testId), "Deleting saved questions...", new ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        dialog.dismiss();

                                        context.startActivity(intent);
                                    }

                                    @Override
                                    public void onErrorMessage(Context context, String errorMessage) {
                                    }
                                });
                            }
                        });

                        yesButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();

                                // Resume sends the same extras as a fresh start, without
                                // isViewSolutions.
                                context.startActivity(intent);
                            }
                        });
                        dialog.show();
                    } else {
                        // A test neither finished nor in progress opens directly with no dialog.
                        context.startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            // Only logged; binding stops at the first missing key, so the row can keep text and
            // listeners from an earlier bind.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered array, so a search changes the number of rows.
        return jsonArray.length();
    }

    @Override
    public Filter getFilter() {
        // Android's Filter runs performFiltering on a worker thread and publishResults on the main
        // thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                FilterResults filterResults = new FilterResults();
                // An empty query hands back the original array itself, not a copy.
                if (charString.isEmpty()) {
                    filterResults.values = jsonArrayOriginal;
                } else {
                    JSONArray filteredList = new JSONArray();
                    for (int i = 0; i < jsonArrayOriginal.length(); i++) {
                        try {
                            JSONObject jsonObject = jsonArrayOriginal.getJSONObject(i);
                            // Case-insensitive substring match: "Mock" matches "Full mock test 3".
                            if (jsonObject.getString("testName").toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.put(jsonObject);
                            }
                        } catch (JSONException e) {
                            // A record without testName is left out of the results, and the loop
                            // goes on.
                            e.printStackTrace();
                        }
                    }

                    filterResults.values = filteredList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The list the rows read from is replaced here, on the main thread.
                // notifyDataSetChanged is needed because row positions no longer match.
                jsonArray = (JSONArray) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }


    /**
     * The cast requires the adapter's context to be a BasePaymentActivity; any other context
     * throws ClassCastException when the buy button is tapped.
     */
    private void showCourseInfo(String courseId) {
        ((BasePaymentActivity) this.context).showCourseInfo(courseId);
    }

    public void clearAll() {
        // Both references point to one new empty array, which drops any active filter result;
        // notifyDataSetChanged is not called here, so the caller must refresh the view.
        this.jsonArrayOriginal = this.jsonArray = new JSONArray();
    }

    /**
     * Like clearAll, this does not notify the RecyclerView, so the caller must trigger the
     * refresh.
     */
    public void addData(JSONArray jsonArray) {
        // Appends to the unfiltered list, rows a search hides included, and shows the result.
        this.jsonArrayOriginal = this.jsonArray = LoadMoreRecyclerView.concatArray(this.jsonArrayOriginal, jsonArray);
    }
}
