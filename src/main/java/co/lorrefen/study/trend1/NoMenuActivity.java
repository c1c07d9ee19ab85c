/*
 * Header-and-content shell like MenuActivity but with no drawer. onCreate hides the menu area and
 * the stream label. Subclasses fill the content frame through setFrameView and adjust the header
 * through setTitle and setHeaderBackground, which all rely on the views bound in onCreate.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.appbar.AppBarLayout;

public class NoMenuActivity extends BaseActivity {
    FrameLayout mainLayout;
    TextView headerTitleTextView;
    TextView headerStreamTextView;
    RelativeLayout headerLogoImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_menu);

        mainLayout = findViewById(R.id.content_frame);
        RelativeLayout menuRelativeLayout = findViewById(R.id.menuRelativeLayout);
        // This screen has no drawer, so the menu button area is hidden.
        menuRelativeLayout.setVisibility(View.GONE);
        headerTitleTextView = findViewById(R.id.headerTitleTextView);
        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        headerStreamTextView = findViewById(R.id.headerStreamTextView);
        headerStreamTextView.setVisibility(View.GONE);
    }

    public void setFrameView(View view) {
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }

    // Inflate body layout
    public void setFrameView(final int layoutResourceId) {
        // The body gets the frame's layout parameters but is added only after the frame is
        // cleared.
        View body = getLayoutInflater().inflate(layoutResourceId, mainLayout, false);
        mainLayout.removeAllViews();
        mainLayout.addView(body);
    }

    /**
     * Unlike MenuActivity, the title is shown in full without truncation. A null or empty title
     * leaves the logo visible.
     */
    public void setTitle(String title) {
        if (title != null && title != "") {
            headerLogoImageView.setVisibility(View.INVISIBLE);
            headerTitleTextView.setVisibility(View.VISIBLE);
            headerTitleTextView.setText(title);
        }
    }

    /**
     * The header view and the app bar get the same background, so they always match.
     */
    public void setHeaderBackground(int backgroundResId) {
        LinearLayout headerMainLayout = findViewById(R.id.headerView);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        headerMainLayout.setBackgroundResource(backgroundResId);
        appBarLayout.setBackgroundResource(backgroundResId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }
}
