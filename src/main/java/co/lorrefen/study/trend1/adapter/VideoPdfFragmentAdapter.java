/*
 * Supplies a fixed set of video, PDF and test tab fragments to a ViewPager and routes search text
 * to the tab that is selected. Each constructor builds all three fragments at once from the same
 * activity name, course id and category id. getItem and onTextChanged then hand out those same
 * instances. Because of this, a search reaches the exact fragment the pager shows for that
 * position. The tab count comes from the caller.
 */
package co.lorrefen.study.trend1.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import co.lorrefen.study.trend1.fragment.PdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.TestFragmentTabView;
import co.lorrefen.study.trend1.fragment.VideoFragmentTabView;

public class VideoPdfFragmentAdapter extends FragmentPagerAdapter {
    private Context context;
    private int totalTabs;
    private String activityName;
    private String courseId;
    private String categoryId;
    /**
     * Made once in the constructor and returned for position 0 on every getItem call.
     */
    VideoFragmentTabView videoFragmentTabView;
    PdfFragmentTabView pdfFragmentTabView;
    TestFragmentTabView testFragmentTabView;

    /**
     * The tab count is taken as given. Any position from 3 upward makes getItem return null, so
     * totalTabs should not exceed 3.
     */
    public VideoPdfFragmentAdapter(FragmentManager fragmentManager, Context context, int totalTabs, String activityName, String courseId, String categoryId) {
        super(fragmentManager);
        this.context = context;
        this.totalTabs = totalTabs;
        this.activityName = activityName;
        this.courseId = courseId;
        this.categoryId = categoryId;

        this.videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, categoryId);
        this.pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, categoryId);
        this.testFragmentTabView = TestFragmentTabView.newInstance(activityName, courseId, categoryId);
    }

    // this is for fragment tabs
    @Override
    public Fragment getItem(int position) {
        // Positions map to tabs as 0 video, 1 PDF and 2 test, which is the same order
        // onTextChanged uses.
        switch (position) {
            case 0:
                return videoFragmentTabView;
            case 1:
                return pdfFragmentTabView;
            case 2:
                return testFragmentTabView;
            default:
                return null;
        }
    }

    /**
     * Like the other constructor, with the FragmentPagerAdapter behavior given.
     */
    public VideoPdfFragmentAdapter(FragmentManager fm, int behavior, Context context, int totalTabs, String activityName, String courseId, String categoryId) {
        // Passes the caller's behavior flag to FragmentPagerAdapter and otherwise builds the same
        // three fragments.
        super(fm, behavior);
        this.context = context;
        this.totalTabs = totalTabs;
        this.activityName = activityName;
        this.courseId = courseId;
        this.categoryId = categoryId;
        this.videoFragmentTabView = VideoFragmentTabView.newInstance(activityName, courseId, categoryId);
        this.pdfFragmentTabView = PdfFragmentTabView.newInstance(activityName, courseId, categoryId);
        this.testFragmentTabView = TestFragmentTabView.newInstance(activityName, courseId, categoryId);
    }

    // this counts total number of tabs
    @Override
    public int getCount() {
        return totalTabs;
    }

    /**
     * The caller passes the selected tab index. An index outside 0 to 2 is ignored, and only that
     * one tab receives the search string.
     */
    public void onTextChanged(int selectedIndex, String searchString){
        switch (selectedIndex){
            case 0:
                videoFragmentTabView.onTextChanged(searchString);
                break;
            case 1:
                pdfFragmentTabView.onTextChanged(searchString);
                break;
            case 2:
                testFragmentTabView.onTextChanged(searchString);
                break;
            default:
                break;
        }
    }
}
