/*
 * Shows the About Us screen inside the menu frame with a back button. The text comes from the
 * ABOUT_US entry that AppManager holds, and its value is rendered as HTML.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.type.ConfigurationEnum;
import co.lorrefen.study.trend1.util.AppManager;

/**
 * Shows the about_us text of the stored configuration, which may hold HTML.
 */
public class AboutUsActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_about_us);
        setTitle("About Us");
        showBackButton();

        TextView aboutUsTextView = findViewById(R.id.aboutUsTextView);
        ConfigurationDetail aboutUs = AppManager.getInstance(context).getConfiguration(ConfigurationEnum.ABOUT_US);
        // Only an entry that ConfigurationDetail.isNotEmpty accepts is rendered. Otherwise the
        // text view is left as the layout inflated it.
        if (ConfigurationDetail.isNotEmpty(aboutUs)) {
            aboutUsTextView.setText(Html.fromHtml(aboutUs.getValue()));
        }
    }
}
