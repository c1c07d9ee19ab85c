/*
 * Builds the Video, PDF and Test pager for one subject. The tabs are added first, and then the
 * adapter is created with the tab count and the activityName, courseId and categoryId extras. Two
 * listeners keep the tab and the page in step. Search text goes to the adapter together with the
 * index of the page on screen.
 */
package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.VideoPdfFragmentAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

import com.google.android.material.tabs.TabLayout;

/**
 * Video, PDF and Test tabs of one subject. The header search filters the tab on screen.
 */
public class VideoPdfTabViewActivity extends MenuActivity {
    VideoPdfFragmentAdapter adapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_video_pdf_tabview);
        setTitle(getIntent().getStringExtra("subjectName"));
        showBackButton();

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Video"));
        tabLayout.addTab(tabLayout.newTab().setText("PDF"));
        tabLayout.addTab(tabLayout.newTab().setText("Test"));

        viewPager = findViewById(R.id.viewPager);
        // getTabCount is read after the three addTab calls, so the adapter is told there are three
        // pages.
        adapter = new VideoPdfFragmentAdapter(getSupportFragmentManager(), context, tabLayout.getTabCount(),
                getIntent().getStringExtra("activityName"), getIntent().getStringExtra("courseId"), getIntent().getStringExtra("categoryId"));
        viewPager.setAdapter(adapter);
        // Both listeners are needed: this one moves the tab indicator on a swipe, and the next one
        // turns the page when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String searchString) {
                adapter.onTextChanged(viewPager.getCurrentItem(), searchString);
            }
        });
    }
}
