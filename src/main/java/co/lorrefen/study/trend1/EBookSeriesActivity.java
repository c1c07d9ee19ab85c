/*
 * Offers three entry points to eBooks. The free button opens FreePdfActivity. The "my" and "all"
 * buttons open EBookListActivity with a fetch type and a title label. Each click starts its
 * activity only when Util.isInternetConnected returns true; otherwise no activity is started.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import co.lorrefen.study.trend1.util.Util;

public class EBookSeriesActivity extends MenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_ebook_series);
        setTitle("eBook Series");
        showBackButton();

        RelativeLayout freeEBookSeriesButton = findViewById(R.id.freeEBookSeriesButton);
        RelativeLayout myEBookSeriesButton = findViewById(R.id.myEBookSeriesButton);
        RelativeLayout allEBookSeriesButton = findViewById(R.id.allEBookSeriesButton);

        freeEBookSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built before the connectivity check but only used if the check
                // passes.
                Intent intent = new Intent(context, FreePdfActivity.class);
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }
            }
        });

        myEBookSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EBookSeriesActivity.this, EBookListActivity.class);
                // "myEBook" is the value EBookListActivity compares against to fetch the user's
                // own courses. The label becomes that screen's title.
                intent.putExtra("fetchType", "myEBook");
                intent.putExtra("label", "My eBook");
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }
            }
        });

        allEBookSeriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(EBookSeriesActivity.this, EBookListActivity.class);
                // Any fetchType other than "myEBook" makes EBookListActivity request all courses,
                // so "allEBook" selects that branch.
                intent.putExtra("fetchType", "allEBook");
                intent.putExtra("label", "All eBook");
                if (Util.isInternetConnected(context)) {
                    startActivity(intent);
                }
            }
        });
    }
}
