/*
 * Screen that lists books in a menu layout. init() hides the "not found" panel and posts the books
 * request through RunApi. If the request reports an error, the panel is shown with the server's
 * message.
 */
package co.lorrefen.study.trend1;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.framework.ApiCallback;
import co.lorrefen.study.trend1.framework.RunApi;
import co.lorrefen.study.trend1.service.UserFunction;

import org.json.JSONObject;

public class BooksActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_books);

        init();
    }

    private void init() {

        final RecyclerView booksRecyclerView = findViewById(R.id.booksRecyclerView);
        final LinearLayout resultNotFoundLinearLayout = findViewById(R.id.resultNotFoundLinearLayout);
        // Hidden at start; it is shown only from the error callback.
        resultNotFoundLinearLayout.setVisibility(View.GONE);

        new RunApi(this).post(new UserFunction().books(), new ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
            }

            @Override
            public void onErrorMessage(Context context, String errorMessage) {
                resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
                // The message view is looked up only when an error arrives, and its text is
                // replaced with the server's message.
                TextView resultNotFoundTextView = findViewById(R.id.resultNotFoundTextView);
                resultNotFoundTextView.setText(errorMessage);
            }
        });
    }

}
