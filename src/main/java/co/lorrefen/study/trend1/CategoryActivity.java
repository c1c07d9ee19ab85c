/*
 * Shows the categories of one course, fetched from the server, in a vertical list. The course id,
 * an optional category id and an activity name are read from the launching intent. The response's
 * "category" array becomes a CategoryAdapter, which also receives that activity name. Typing in
 * the header search box filters the adapter once it exists. An error message from the call is
 * shown in the "not found" panel in place of the list.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.CategoryAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.ObjectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity extends MenuActivity {
    CategoryAdapter adapter;
    String activityName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_category);
        // The title is the categoryName extra when that key is present, otherwise the fixed text
        // "Categories".
        setTitle(getIntent().getExtras().containsKey("categoryName") ? getIntent().getExtras().getString("categoryName") : "Categories");
        showBackButton();

        if (ObjectUtil.notNull(getIntent().getExtras())) {
            String courseId = getIntent().getExtras().getString("courseId");
            // When the categoryId extra is absent, an empty string is sent to getCategory rather
            // than null.
            String categoryId = "";
            if (getIntent().getExtras().containsKey("categoryId")) {
                categoryId = getIntent().getExtras().getString("categoryId");
            }
            // Kept in a field because the asynchronous success callback reads it later, when it
            // builds the adapter.
            activityName = getIntent().getExtras().getString("activityName");

            // init only runs when extras exist. Without them no request is made and the screen
            // stays empty.
            init(courseId, categoryId);
        }
    }

    private void init(String courseId, String categoryId) {
        final RecyclerView playListRecyclerView = findViewById(R.id.playListRecyclerView);
        playListRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // Hidden at the start so that it appears only when onErrorMessage runs.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().getCategory(courseId, categoryId), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // The adapter is created only here, so it stays null until a response has been
                    // parsed.
                    JSONArray jsonArray = jsonObject.getJSONArray("category");
                    adapter = new CategoryAdapter(context, jsonArray, activityName);
                    playListRecyclerView.setAdapter(adapter);

                    AnimationUtil.animate(context, playListRecyclerView);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(final String searchString) {
                // This guard is needed because the user can type before the response arrives,
                // while adapter is still null.
                if (adapter != null) {
                    adapter.getFilter().filter(searchString);
                }
            }
        });
    }
}
