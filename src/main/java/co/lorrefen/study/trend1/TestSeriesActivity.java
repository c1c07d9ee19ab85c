/*
 * Menu screen whose three buttons each open a list screen, but only when Util.isInternetConnected
 * returns true. The free button opens TestDetailListActivity with fetchType "freeTest". The other
 * two open TestSeriesListActivity with fetchType "myTest" or "allTest". Each button passes a
 * "label" extra that the next screen uses as its title.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import co.lorrefen.study.trend1.util.Util;

public class TestSeriesActivity extends MenuActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_test_series);
        setTitle("Test Series");
        showBackButton();

        RelativeLayout freeTestSeriesButton = (RelativeLayout) findViewById(R.id.freeTestSeriesButton);
        RelativeLayout myTestSeriesButton = (RelativeLayout) findViewById(R.id.myTestSeriesButton);
        RelativeLayout allTestSeriesButton = (RelativeLayout) findViewById(R.id.allTestSeriesButton);

        freeTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestSeriesActivity.this, TestDetailListActivity.class);
                intent.putExtra("label", "Free Test Series");
                intent.putExtra("fetchType", "freeTest");
                // With no connection the click does nothing: the intent is built but never
                // started.
                if (Util.isInternetConnected(TestSeriesActivity.this)) {
                    startActivity(intent);
                }
            }
        });
        myTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestSeriesActivity.this, TestSeriesListActivity.class);
                // This fetchType goes unchanged to both the course list request and the adapter in
                // TestSeriesListActivity.
                intent.putExtra("fetchType", "myTest");
                intent.putExtra("label", "My Test Series");
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }
            }
        });
        allTestSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestSeriesActivity.this, TestSeriesListActivity.class);
                intent.putExtra("fetchType", "allTest");
                intent.putExtra("label", "All Test Series");
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }
            }
        });
    }
}
