/*
 * Base screen that frames each subclass's content with a header bar and a right-side navigation
 * drawer. onCreate binds the header views, wires the header buttons, shows the profile name, and
 * builds the drawer entries through createMenu. Subclasses then call setFrameView to place their
 * body and can call setTitle, showBackButton, setHeaderBackground or enableSearchView to adjust
 * the header. Every one of these works on views bound in onCreate, so a subclass must call
 * super.onCreate before using them. A tap on a drawer entry is routed by comparing the entry's
 * title: it can share the app, open a configured link, open the dialer, or start an activity.
 */
package co.lorrefen.study.trend1;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import co.lorrefen.study.trend1.callback.HeaderSearchCallback;
import co.lorrefen.study.trend1.details.ConfigurationDetail;
import co.lorrefen.study.trend1.menu.MenuEntry;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.ObjectUtil;
import co.lorrefen.study.trend1.util.Util;

import com.ferfalk.simplesearchview.SimpleSearchView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;

public class MenuActivity extends BasePaymentActivity {
    /**
     * Opened and closed on the right edge, both by the header menu button and by drawer entry
     * clicks that start another screen.
     */
    DrawerLayout mDrawerLayout;
    /**
     * Content frame that holds the subclass body; setFrameView replaces everything in it.
     */
    FrameLayout mainLayout;
    ImageView headerBackButton;
    TextView headerTitleTextView;
    TextView headerStreamTextView;
    /**
     * Logo container, set to INVISIBLE rather than GONE once a title is shown, so the header keeps
     * its layout.
     */
    RelativeLayout headerLogoImageView;
    LinearLayout menusLinearLayout;
    /**
     * Custom search bar, which enableSearchView hides when it switches the header to the library
     * search view.
     */
    RelativeLayout searchBarRelativeLayout;
    /**
     * Only the zoom animations below use this button.
     */
    ImageButton clearTextButton;
    SimpleSearchView materialSearchView;
    EditText headerSearchEditText;
    private ImageButton headerSearchButton;
    LinearLayout logoutButton;
    private ImageView notificationBellButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call, or every lookup below returns null.
        setContentView(R.layout.activity_menu);
        mainLayout = findViewById(R.id.content_frame);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        ImageView headerMenuButton = findViewById(R.id.headerMenuButton);
        headerBackButton = findViewById(R.id.headerBackButton);
        headerTitleTextView = findViewById(R.id.headerTitleTextView);
        headerLogoImageView = findViewById(R.id.headerLogoImageView);
        headerStreamTextView = findViewById(R.id.headerStreamTextView);
        // Hidden by default; setStreamName makes it visible only on the dashboard screen.
        headerStreamTextView.setVisibility(View.GONE);

        searchBarRelativeLayout = findViewById(R.id.searchBarRelativeLayout);// custome search bar
        headerSearchEditText = findViewById(R.id.headerSearchEditText);
        clearTextButton = findViewById(R.id.clearTextButton);
        materialSearchView = findViewById(R.id.searchView);
        headerSearchButton = findViewById(R.id.headerSearchButton);
        notificationBellButton = findViewById(R.id.notificationBellButton);

        headerMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu button toggles the drawer, closing it if it is already open on the
                // right.
                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    mDrawerLayout.openDrawer(Gravity.RIGHT);
                }
            }
        });

        headerBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        headerStreamTextView.setOnClickListener(view -> startStreamActivity());

        // sho notification only
        notificationBellButton.setOnClickListener(view -> showLastOneSignalMessage());

        //logout
        NavigationView nav_view = (NavigationView) findViewById(R.id.nav_view);
        TextView nav_profileName = (TextView) nav_view.findViewById(R.id.nav_profileName);
        // Falls back to "Guest User" when the stored profile name fails ObjectUtil.notNull.
        nav_profileName.setText(ObjectUtil.notNull(AppManager.getInstance(context).getProfileName()) ? AppManager.getInstance(context).getProfileName() : "Guest User");
        LinearLayout logoutButton = nav_view.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login status is cleared on every tap, but the move to the login screen happens
                // only while Util.isInternetConnected reports a connection. The flags clear the
                // task, so back cannot return to the menu screens.
                AppManager.getInstance(context).setLoginStatus(false);
                Intent mainIntent = new Intent(context, LoginActivity.class);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Util.isInternetConnected(context)) {
                    startActivity(mainIntent);
                    finish();
                }

            }
        });
        menusLinearLayout = nav_view.findViewById(R.id.menusLinearLayout);
        // menusLinearLayout must be assigned before createMenu, which fills it.
        createMenu();

        setStreamName();
    }

    private void showLastOneSignalMessage() {
        // stored message holds title and body separated by "@@@"
        String message = AppManager.getInstance(this).getOneSignalPushNotificationMessage();
        if (ObjectUtil.notNull(message)) {
            String[] messageArray = message.split("@@@");
            Util.notificationAlertDialog(this, messageArray[0], messageArray[1], null);
        } else {
            Util.notificationAlertDialog(this, "Opps", "Empty notification", null);
        }

    }

    /**
     * backgroundResId is applied as the background of both the header view and the app bar, so
     * they stay the same.
     */
    public void setHeaderBackground(int backgroundResId) {
        LinearLayout headerMainLayout = findViewById(R.id.headerView);

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        headerMainLayout.setBackgroundResource(backgroundResId);
        appBarLayout.setBackgroundResource(backgroundResId);
    }

    /**
     * Switches the header from the custom bar to SimpleSearchView and enables voice search. The
     * header search button opens the view. Every text change is passed to the callback, and
     * closing the view passes an empty string, so a filter driven by the callback is reset to show
     * everything.
     */
    public void enableSearchView(HeaderSearchCallback headerSearchCallback) {
        searchBarRelativeLayout.setVisibility(View.GONE);
        headerSearchButton.setVisibility(View.VISIBLE);

        materialSearchView.enableVoiceSearch(true);

        headerSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                materialSearchView.showSearch();
            }
        });
        materialSearchView.setOnQueryTextListener(new SimpleSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                headerSearchCallback.onTextChanged(newText);
                return false;
            }

            @Override
            public boolean onQueryTextCleared() {
                return false;
            }
        });
        materialSearchView.setOnSearchViewListener(new SimpleSearchView.SearchViewListener() {
            @Override
            public void onSearchViewShown() {
            }

            @Override
            public void onSearchViewClosed() {
                // An empty string here clears any filter left from the last query.
                headerSearchCallback.onTextChanged("");
            }

            @Override
            public void onSearchViewShownAnimation() {

            }

            @Override
            public void onSearchViewClosedAnimation() {

            }
        });

    }


    private void startAnimation() {
        Animation zoom_in = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
        clearTextButton.startAnimation(zoom_in);
    }

    /**
     * The button is hidden in onAnimationEnd, not at once, so the zoom-out stays visible until it
     * finishes.
     */
    private void endAnimation() {
        Animation zoom_out = AnimationUtils.loadAnimation(this, R.anim.zoom_out);
        zoom_out.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                clearTextButton.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        clearTextButton.startAnimation(zoom_out);
    }

    /**
     * Replaces whatever the content frame holds with the given view.
     */
    public void setFrameView(View view) {
        mainLayout.removeAllViews();
        mainLayout.addView(view);
    }

    // Inflate body layout
    public void setFrameView(final int layoutResourceId) {
        // Inflating against mainLayout with attachToRoot false gives the body the frame's layout
        // parameters. The body is then added by hand after the frame is cleared.
        View body = getLayoutInflater().inflate(layoutResourceId, mainLayout, false);
        mainLayout.removeAllViews();
        mainLayout.addView(body);
    }

    /**
     * A null or empty title leaves the logo in place. Titles longer than 17 characters are cut: a
     * 20-character title shows its first 14 characters plus "...", 17 characters in all. A title
     * of exactly 17 characters is shown whole.
     */
    public void setTitle(String title) {
        if (title != null && title != "") {
            headerLogoImageView.setVisibility(View.INVISIBLE);
            headerTitleTextView.setVisibility(View.VISIBLE);
            headerTitleTextView.setText(title.length() > 17 ? title.substring(0, 14) + "..." : title);
        }
    }

    /**
     * The label is made visible only when this activity is a DashboardActivity. Its text is
     * updated only when the stored stream name is non-empty, so otherwise it keeps its layout
     * text.
     */
    public void setStreamName() {
        if (context instanceof DashboardActivity) {
            headerStreamTextView.setVisibility(View.VISIBLE);
        }

        if (!AppManager.getInstance(context).getStreamName().isEmpty()) {
            headerStreamTextView.setText(AppManager.getInstance(context).getStreamName());
        }

    }

    public void showBackButton() {
        headerBackButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    /**
     * Rebuilds the drawer entries in the order given by MenuEntry.getMenus(). Clearing first keeps
     * a second call from duplicating items.
     */
    void createMenu() {
        menusLinearLayout.removeAllViews();
        // Telegram, Facebook, YouTube and support-call entries are skipped when their
        // configuration value ("telegram_link", "facebook_link", "youtube_link", "support_call")
        // fails ConfigurationDetail.isNotEmpty. Their click handlers below read that value.
        for (MenuEntry menuEntry : MenuEntry.getMenus()) {

            if (menuEntry.getTitle().equals(MenuEntry.kTelegram.getTitle()) && ConfigurationDetail.isNotEmpty(AppManager.getInstance(this).getConfiguration("telegram_link")) == false) {
                continue;
            }
            if (menuEntry.getTitle().equals(MenuEntry.kFacebook.getTitle()) && ConfigurationDetail.isNotEmpty(AppManager.getInstance(this).getConfiguration("facebook_link")) == false) {
                continue;
            }
            if (menuEntry.getTitle().equals(MenuEntry.kYouTube.getTitle()) && ConfigurationDetail.isNotEmpty(AppManager.getInstance(this).getConfiguration("youtube_link")) == false) {
                continue;
            }

            if (menuEntry.getTitle().equals(MenuEntry.kSupportCall.getTitle()) && ConfigurationDetail.isNotEmpty(AppManager.getInstance(this).getConfiguration("support_call")) == false) {
                continue;
            }
            // Each entry is inflated with no parent and gets its icon and title from the
            // MenuEntry.
            View view = getLayoutInflater().inflate(R.layout.item_header_menu, null, false);
            ImageView iconImageView = view.findViewById(R.id.iconImageView);
            TextView titleTextView = view.findViewById(R.id.titleTextView);
            iconImageView.setImageResource(menuEntry.getIcon());
            titleTextView.setText(menuEntry.getTitle());

            // Branches are checked in order: share, the three links, support call, downloads,
            // help. Anything else falls through to a class-path lookup.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Share is matched by this literal title, not a MenuEntry constant. Renaming
                    // the entry's title turns it into a class-path entry.
                    if (menuEntry.getTitle().equals("Share App")) {

                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                        String shareMessage = "Let me recommend you this application\n\n";
                        shareMessage = shareMessage + getResources().getString(R.string.application_url);

                        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(shareIntent, "Choose one"));
                    } else if (menuEntry.getTitle().equals(MenuEntry.kTelegram.getTitle())) {

                        // Link entries open the configured URL with ACTION_VIEW, after closing the
                        // drawer. With no connection the tap does nothing.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppManager.getInstance(context).getConfiguration("telegram_link").getValue()));
                        if (Util.isInternetConnected(context)) {
                            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            startActivity(browserIntent);
                        }

                    } else if (menuEntry.getTitle().equals(MenuEntry.kFacebook.getTitle())) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppManager.getInstance(context).getConfiguration("facebook_link").getValue()));
                        if (Util.isInternetConnected(context)) {
                            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            startActivity(browserIntent);
                        }

                    } else if (menuEntry.getTitle().equals(MenuEntry.kYouTube.getTitle())) {

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppManager.getInstance(context).getConfiguration("youtube_link").getValue()));

                        if (Util.isInternetConnected(context)) {
                            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                                mDrawerLayout.closeDrawer(Gravity.RIGHT);
                            startActivity(browserIntent);
                        }

                    } else if (menuEntry.getTitle().equals(MenuEntry.kSupportCall.getTitle())) {
                        // ACTION_DIAL only fills in the dialer with the configured number; it
                        // places no call and runs no connectivity check.
                        String phoneNumber = AppManager.getInstance(context).getConfiguration("support_call").getValue();
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
                        startActivity(intent);
                    } else if (menuEntry.getTitle().equals(MenuEntry.kDownloads.getTitle())) {
                        // Downloads and Help start without a connectivity check. CLEAR_TOP brings
                        // an existing instance forward and removes the activities above it.
                        Intent intent = new Intent(context, DownloadsTabViewActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);
                    } else if (menuEntry.getTitle().equals(MenuEntry.kHelp.getTitle())) {

                        Intent intent = new Intent(context, TicketListActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                            mDrawerLayout.closeDrawer(Gravity.RIGHT);
                        startActivity(intent);
                    } else {
                        try {
                            // Any other entry is resolved by reflection from its class path and
                            // starts only while connected. A ClassNotFoundException is only
                            // printed, so the tap then does nothing.
                            Class cls = Class.forName(menuEntry.getClassPath());
                            Intent intent = new Intent(context, cls);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            if (Util.isInternetConnected(context)) {
                                if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT))
                                    mDrawerLayout.closeDrawer(Gravity.RIGHT);
                                startActivity(intent);
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // Entries are added in the order MenuEntry.getMenus() returns them, minus the skipped
            // ones.
            menusLinearLayout.addView(view);

        }
    }
}
