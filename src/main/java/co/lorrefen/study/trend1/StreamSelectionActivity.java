/*
 * Loads the user's streams from the server into a two-column grid, lets the user change which are
 * selected, and posts the new selection back. onCreate wires up the views and calls callAPI, whose
 * success handler parses the response into StreamDetail objects and hands them to a StreamAdapter.
 * The adapter's callback reveals the save button. Saving asks for confirmation, posts the
 * adapter's selection, runs checkStreamSelection and only then finishes with RESULT_OK.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.StreamAdapter;
import co.lorrefen.study.trend1.callback.OkCallback;
import co.lorrefen.study.trend1.callback.TrueCallback;
import co.lorrefen.study.trend1.details.StreamDetail;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.Util;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamSelectionActivity extends NoMenuActivity {

    RecyclerView streamRecyclerView;
    StreamAdapter adapter;
    Button saveChangesButton;

    public static final int STREAM_ACTIVITY_CODE = 11;

    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_stream_selection);
        setTitle("Select Streams");

        streamRecyclerView = findViewById(R.id.streamRecyclerView);
        streamRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        streamRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(streamRecyclerView.getContext()));

        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        // The panel stays hidden unless the stream request reports an error message.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        saveChangesButton = findViewById(R.id.saveChangesButton);
        // Hidden until the adapter's OkCallback fires, which happens only after callAPI has built
        // the adapter.
        saveChangesButton.setVisibility(View.GONE);
        saveChangesButton.setOnClickListener(v ->{
            // adapter is null until the fetch succeeds, so a click before then does nothing.
            if(adapter != null){
                Util.confirmationDialog(context, "Confirmation", "Do you want to save your changes?", new TrueCallback() {
                    @Override
                    public void onOk(boolean status) {
                        // A false status means the user declined, so no request is sent.
                        if(status){
                            UserFunction userFunction = new UserFunction();
                            // The request combines the user id with whatever the adapter currently
                            // reports as selected.
                            java.util.Map<String, String> requestString = userFunction.saveStream(AppManager.getInstance(context).getUserId(), adapter.getSelectedStream());
                            RunApi runApi = new RunApi(context);
                            runApi.post(requestString, new ApiCallback() {
                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    // The result is set and the activity finished only inside this
                                    // callback, so the caller gets RESULT_OK only after the save
                                    // succeeded and checkStreamSelection called back.
                                    checkStreamSelection(true, new OkCallback() {
                                        @Override
                                        public void onOk() {
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });

        // The list is fetched once per onCreate, after the buttons and panels are set up so the
        // callbacks can use them.
        callAPI();
    }

    private void callAPI(){
        UserFunction userFunction = new UserFunction();
        java.util.Map<String, String> requestString = userFunction.stream(AppManager.getInstance(context).getUserId());
        RunApi runApi = new RunApi(context);
        runApi.post(requestString, new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject)  {
                try {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass keeps the generic List<StreamDetail> type
                    // past erasure, so Gson builds StreamDetail elements rather than plain maps.
                    Type streamDetailListType = new TypeToken<List<StreamDetail>>(){}.getType();
                    // A response without a "stream" array throws JSONException. That exception is
                    // caught below and only logged, so the grid stays empty and the error panel
                    // stays hidden.
                    List<StreamDetail> streamDetailList = gson.fromJson(jsonObject.getJSONArray("stream").toString(), streamDetailListType);

                    adapter = new StreamAdapter(context, streamDetailList, new OkCallback() {
                        @Override
                        public void onOk() {
                            // The animation plays only on the first change, while the button is
                            // still GONE. Later changes just keep it visible.
                            if(saveChangesButton.getVisibility() == View.GONE) AnimationUtil.animate(context, saveChangesButton);
                            saveChangesButton.setVisibility(View.VISIBLE);
                        }
                    });
                    streamRecyclerView.setAdapter(adapter);

                    AnimationUtil.animate(context, streamRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                // On error, the server's message is shown in the panel. The grid is left as it
                // was.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });
    }
}
