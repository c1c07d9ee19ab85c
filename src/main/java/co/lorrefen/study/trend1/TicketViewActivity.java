/*
 * Shows one ticket read-only from the launching intent's extras: categoryName, problem,
 * ticketImage and solution. The picture is loaded by Picasso from TICKET_IMAGE_HOST plus the image
 * name, and its area is hidden when there is no name. The solution text is filled in only when
 * both ObjectUtil checks pass.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.views.AspectRatioImageView;
import co.lorrefen.study.trend1.service.UserFunction;

import com.squareup.picasso.Picasso;

public class TicketViewActivity extends MenuActivity {
    private EditText ticketCategoryEditText;
    private EditText problemEditText;
    private RelativeLayout imageSelectionButton;
    private AspectRatioImageView imageView;
    private Button submitButton;
    TextView solutionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFrameView(R.layout.activity_ticket_view);
        setTitle("View Ticket");
        showBackButton();

        ticketCategoryEditText = findViewById(R.id.ticketCategoryEditText);
        problemEditText = findViewById(R.id.problemEditText);
        imageSelectionButton = (RelativeLayout) findViewById(R.id.imageSelectionButton);
        imageView = findViewById(R.id.imageView);
        submitButton = findViewById(R.id.submitButton);
        solutionTextView = findViewById(R.id.solutionTextView);

        // Missing extras come back as null, and setText then shows empty fields.
        ticketCategoryEditText.setText(getIntent().getStringExtra("categoryName"));
        problemEditText.setText(getIntent().getStringExtra("problem"));

        if (ObjectUtil.notNull(getIntent().getStringExtra("ticketImage"))) {
            String ticketImage = getIntent().getStringExtra("ticketImage");
            // The URL is the host constant plus the stored image name; the placeholder shows until
            // loading finishes.
            Picasso.get().load(UserFunction.TICKET_IMAGE_HOST + ticketImage)
                    .placeholder(R.drawable.ic_list_placeholder)
                    .into(imageView);
        } else {
            imageSelectionButton.setVisibility(View.GONE);
        }

        // Both checks must pass before the solution is shown, so otherwise the view keeps its
        // layout text.
        if (ObjectUtil.notNull(getIntent().getStringExtra("solution")) && ObjectUtil.jsonStringNotNull(getIntent().getStringExtra("solution"))) {
            solutionTextView.setText(getIntent().getStringExtra("solution"));
        }
    }


}
