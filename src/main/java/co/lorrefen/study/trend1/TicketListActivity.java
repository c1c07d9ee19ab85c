/*
 * Shows the current user's tickets in a searchable list and opens the add screen for a new one.
 * callAPI fetches the tickets and replaces the adapter, or shows the server's error message in the
 * empty-state view. The add button asks the loaded adapter whether a new ticket may be opened.
 * When the add screen returns RESULT_OK, the list is fetched again.
 */
package co.lorrefen.study.trend1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.adapter.TicketListAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.views.SimpleDividerItemDecoration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketListActivity extends MenuActivity {
    RecyclerView ticketRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;

    /**
     * Null until the first successful load, which is why the search and add handlers check it.
     */
    TicketListAdapter adapter;

    private FloatingActionButton addTicketButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_ticket_list);
        setTitle("Tickets");
        showBackButton();

        ticketRecyclerView = findViewById(R.id.ticketRecyclerView);
        ticketRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        ticketRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                ticketRecyclerView.getContext()));
        resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
        addTicketButton = findViewById(R.id.addTicketButton);

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                if (adapter != null) {
                    // Filtering is done by the adapter over the rows it was built with.
                    adapter.getFilter().filter(searchString);
                }
            }
        });

        addTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no adapter loaded yet, or after a failed load, nothing blocks the add
                // screen; otherwise the adapter decides.
                if (adapter != null && !adapter.canOpenTicket()) {
                    showSnackBarToast(view, "You can't open new ticket until closed your previous ticket");
                } else {
                    Intent intent = new Intent(context, TicketAddActivity.class);
                    startActivityForResult(intent, TicketAddActivity.ADD_TICKET_REQUEST_CODE);
                }
            }
        });

        callAPI();
    }

    private void callAPI() {
        // Hides any earlier error first, so a reload after a failed attempt starts without the old
        // message.
        resultNotFoundLinearLayout.setVisibility(View.GONE);
        new RunApi(this).post(new UserFunction().getMyTickets(new AppManager(this).getUserId()), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // Each load builds a new adapter, so text already in the search box is not
                    // applied to the new rows until it changes.
                    adapter = new TicketListAdapter(context, jsonObject.getJSONArray("tickets"));
                    ticketRecyclerView.setAdapter(adapter);
                    AnimationUtil.animate(context, ticketRecyclerView);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                // The server's error message is shown in the empty-state area, and the list keeps
                // whatever adapter it had.
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                resultNotFoundTextView.setText(errorMessage);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the add screen triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == TicketAddActivity.ADD_TICKET_REQUEST_CODE) {
                callAPI();
            }
        }
    }
}
