/*
 * Pager adapter for a two-tab downloads screen, with the video tab at position 0 and the PDF tab
 * at position 1. Both fragments are built up front from the same title, id, image, stream URL and
 * download type. Search text from the activity goes to the selected tab through fields that
 * instantiateItem keeps current.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;

public class DownloadsVideoPdfFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Start as the fragments built in the constructor and are swapped for the pager's restored
     * ones in instantiateItem; onTextChanged uses them.
     */
    DownloadsVideoFragmentTabView videoFragmentTabView;
    DownloadsPdfFragmentTabView pdfFragmentTabView;

    /**
     * Given by the caller and reported by getCount; getItem has fragments only for positions 0 and
     * 1.
     */
    private int totalTabs;
    private Context context;

    public DownloadsVideoPdfFragmentAdapter(FragmentManager fm, Context context, int totalTabs,
                                            String videoTitle, String videoId, String videoImg,
                                            String videoStreamURL, String downloadType) {
        super(fm);

        this.context = context;
        this.totalTabs = totalTabs;

        videoFragmentTabView = DownloadsVideoFragmentTabView.newInstance(videoTitle, videoId, videoImg,
                videoStreamURL, downloadType);
        pdfFragmentTabView = DownloadsPdfFragmentTabView.newInstance(videoTitle, videoId, videoImg,
                videoStreamURL, downloadType);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            default:
                return null;
        }
    }

    /**
     * A re-created activity's pager restores the tabs' earlier fragments without calling getItem,
     * so the fields are set to the fragments it shows, which then get the search text.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position == 0) {
            videoFragmentTabView = (DownloadsVideoFragmentTabView) fragment;
        } else if (position == 1) {
            pdfFragmentTabView = (DownloadsPdfFragmentTabView) fragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return totalTabs;
    }

    /**
     * Positions other than 0 and 1 are ignored; the search string is passed unchanged to that
     * fragment's own onTextChanged.
     */
    public void onTextChanged(int selectedPosition, String searchString) {
        switch (selectedPosition) {
            case 0:
                videoFragmentTabView.onTextChanged(searchString);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(searchString);
                break;
        }
    }
}
