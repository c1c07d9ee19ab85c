/*
 * Defines the app menu's entries as shared constants, each holding an icon resource, a title, a
 * description and the class name of the activity it opens. getMenus hands out all twelve in one
 * fixed array, in display order. The last six have an empty class path, so they name no activity
 * to start.
 */
package co.lorrefen.study.trend1.menu;

import co.lorrefen.study.trend1.AboutUsActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.MyCoursesActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.mcq.MCQActivity;

public class MenuEntry {

    /**
     * getName gives the fully qualified name, e.g. "co.lorrefen.study.trend1.DashboardActivity".
     * Every entry here has an empty description.
     */
    public static final MenuEntry kDashboard = new MenuEntry(R.drawable.ic_home, "Home", "", DashboardActivity.class.getName());
    public static final MenuEntry kMyCourses = new MenuEntry(R.drawable.ic_mycourse, "My Courses", "", MyCoursesActivity.class.getName());
    public static final MenuEntry kLiveClasses = new MenuEntry(R.drawable.ic_live_streame, "Live Classes", "", LiveClassActivity.class.getName());
    public static final MenuEntry kDownloads = new MenuEntry(R.drawable.ic_cloud_download_new, "Downloads", "", DownloadsTabViewActivity.class.getName());
    public static final MenuEntry kMCQ = new MenuEntry(R.drawable.ic_mcq1, "MCQ", "", MCQActivity.class.getName());
    public static final MenuEntry kAboutUs = new MenuEntry(R.drawable.ic_about_us,"About Us","", AboutUsActivity.class.getName());
    /**
     * From here on the class path is "", so these entries cannot open a screen by class name.
     */
    public static final MenuEntry kShare = new MenuEntry(R.drawable.ic_share,"Share App","","");
    public static final MenuEntry kTelegram = new MenuEntry(R.drawable.ic_telegram,"Join Telegram Group","","");
    public static final MenuEntry kFacebook = new MenuEntry(R.drawable.ic_menu_facebook,"Join Facebook Group","","");
    public static final MenuEntry kYouTube = new MenuEntry(R.drawable.ic_menu_youtube,"Join YouTube","","");
    public static final MenuEntry kSupportCall = new MenuEntry(R.drawable.ic_menu_call,"Support Call","","");
    public static final MenuEntry kHelp = new MenuEntry(R.drawable.ic_menu_support_agent,"Help","","");


    /**
     * The array order is the menu order, and it holds the same instances as the constants above,
     * so an entry can be compared with == against kShare and the others.
     */
    private static MenuEntry[] menus = {kDashboard, kMyCourses, kLiveClasses, kDownloads, kMCQ, kAboutUs, kShare, kTelegram, kFacebook, kYouTube, kSupportCall, kHelp};

    private int icon;
    private String title;

    private String description;
    private String classPath;

    public MenuEntry(int icon, String title, String description, String className) {
        this.icon=icon;
        this.title=title;
        this.description=description;
        this.classPath =className;
    }



    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getClassPath() {
        return classPath;
    }

    /**
     * Returns the static array itself, not a copy, so a caller who replaces an element changes the
     * menu for every later caller.
     */
    public static MenuEntry[] getMenus() {
        return menus;
    }



}
