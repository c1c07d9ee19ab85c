/*
 * Shows the user's free PDF list in a searchable RecyclerView. onCreate sets up the frame, title
 * and back button and calls callConfigurationAPI before init. init posts the
 * UserFunction.freeCoursePdf request for the stored user id through RunApi. Its callback either
 * fills the list from the response's "pdf" array or reveals the not-found panel with the server's
 * message. The header search box filters through the adapter field, which stays null until a
 * successful response arrives.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.FreeDpfAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreePdfActivity extends MenuActivity {

    /**
     * Set only in onSuccess, so the search callback must check it for null; typing before the list
     * loads does nothing.
     */
    FreeDpfAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_free_pdf);

        setTitle("Free PDF");
        showBackButton();
        callConfigurationAPI();
        init();
    }

    private void init() {
        final RecyclerView freePdfRecyclerView = (RecyclerView)findViewById(R.id.freePdfRecyclerView);
        freePdfRecyclerView.setLayoutManager(new LinearLayoutManager(FreePdfActivity.this));

        final LinearLayout resultNotFoundLinearLayout = (LinearLayout)findViewById(R.id.resultNotFoundLinearLayout);
        final TextView resultNotFoundTextView = (TextView)findViewById(R.id.resultNotFoundTextView);
        // Hidden up front so the not-found panel appears only when onErrorMessage runs and
        // supplies its text.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(context).post(new UserFunction().freeCoursePdf(new AppManager(FreePdfActivity.this).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("pdf");
                    adapter = new FreeDpfAdapter(context, FreePdfActivity.this,jsonArray);
                    freePdfRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context,freePdfRecyclerView);

                } catch (JSONException e){
                    // If the response lacks a "pdf" array, the list stays empty and no message is
                    // shown, since onErrorMessage is not reached on this path.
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
            public void onTextChanged(String searchString) {
                if (adapter != null)
                    adapter.getFilter().filter(searchString);
            }
        });
    }
}
