package co.lorrefen.study.trend1;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import co.lorrefen.study.trend1.adapter.DownloadsVideoPdfFragmentAdapter;
import co.lorrefen.study.trend1.callback.HeaderSearchCallback;

import com.google.android.material.tabs.TabLayout;

/**
 * The downloads screen: a Video tab and a PDF tab listing what is stored on the device. When a
 * player or a PDF list opens it with a stream URL, the tab of that download type starts it. The
 * header search filters the tab that is showing.
 */
public class DownloadsTabViewActivity extends MenuActivity {
    DownloadsVideoPdfFragmentAdapter adapter;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_downloads_tab_view);
        setTitle("Downloads");
        showBackButton();
        init();
    }

    private void init() {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        tabLayout.addTab(tabLayout.newTab().setText("Video"));
        tabLayout.addTab(tabLayout.newTab().setText("PDF"));

        // The extras are all absent when the screen is opened from the menu: the tabs then only
        // list what is already stored.
        adapter = new DownloadsVideoPdfFragmentAdapter(getSupportFragmentManager(), this, tabLayout.getTabCount(),
                getIntent().getStringExtra("videoTitle"), getIntent().getStringExtra("videoId"),
                getIntent().getStringExtra("videoImg"), getIntent().getStringExtra("videoStreamURL"),
                getIntent().getStringExtra("downloadType"));
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        // selectedTab 1 opens the PDF tab; the default 0 is the Video tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("selectedTab", 0));

        enableSearchView(new HeaderSearchCallback() {
            @Override
            public void onTextChanged(String textToSearch) {
                adapter.onTextChanged(viewPager.getCurrentItem(), textToSearch);
            }
        });
    }
}
