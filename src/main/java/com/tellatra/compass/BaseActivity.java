/*
 * Provides a shared screen shell for a tool screen that runs either as its own activity or with
 * its views and actions hosted by another activity. onCreate picks the mode and builds a vertical
 * container holding a title bar and the subclass body. It installs that container on the host and
 * then calls pluginOnCreate. onResume and onPause run the subclass hooks, and they touch the
 * framework lifecycle only in standalone mode. Title bar sizes are proportions of the display, and
 * images come either from packaged drawables or from files under the files directory.
 */
package com.tellatra.compass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Locale;

public abstract class BaseActivity extends Activity {

    /**
     * Set in onCreate when the default locale's language code is "zh"; subclasses use it to pick
     * their string table.
     */
    protected boolean mIsLangChinese;
    /**
     * View ids that mTitleBarOnClickListener switches on to route clicks; a title bar view reacts
     * only if it carries one of the handled ids.
     */
    static final int ID_BTN_BACK = 0x1001;
    static final int ID_BTN_SHARE = 0x1002;
    static final int ID_BTN_FEEDBACK = 0x1003;
    static final int ID_BTN_HELP = 0x1004;
    static final int ID_HELP_BT = 0x1005;
    /**
     * Passed to TextView.setTextSize(float), so it is in scaled pixels; the separator width below
     * is raw pixels because it goes into LayoutParams.
     */
    static final int TITLEBAR_TEXT_SIZE = 24;
    static final int TITLEBAR_BACKGROUND = 0xff1e1e1e;
    static final int SCREEN_BACKGROUND = 0xff292929;
    static final int TITLEBAR_TEXT_COLOR = 0xff0099ff;
    /**
     * decodeBitmap strips the extension from these names to find a packaged drawable, or uses the
     * full name as a file in the plugin's drawable-xhdpi folder.
     */
    static final String TITLEBAR_IMG_BACK = "titlebar_back.png";
    static final String TITLEBAR_IMG_SHARE = "titlebar_share.png";
    static final String TITLEBAR_IMG_FEEDBACK = "titlebar_feedback.png";
    static final String TITLEBAR_IMG_HELP = "titlebar_help.png";
    static final int TITLEBAR_LINE_SEPARTOR_COLOR = 0xff6b6b6b;
    static final int TITLEBAR_LINE_SEPARTOR_WIDTH = 3;
    static final int TITLEBAR_ITEM_MARGIN = 10;
    /**
     * Key read from the saved-state Bundle in onCreate; when the stored value is true, the screen
     * runs inside mHostActivity instead of as its own activity.
     */
    static final String EXTRA_START_FROM_TOOLBOX = "KEY_START_FROM_OTHER_ACTIVITY";
    protected boolean mStartFromToolbox = false;
    /**
     * Owns every view built here, starts outgoing intents and is finished on back; onCreate sets
     * it to this in standalone mode, otherwise setActivity must supply it before onCreate runs.
     */
    protected Activity mHostActivity;
    /**
     * Created lazily by getContentView and reused if already present.
     */
    protected LinearLayout mContainer;

    /**
     * Standalone mode resolves the name to a drawable resource; hosted mode decodes the file from
     * disk and sets a target density so it draws at a size suited to the screen.
     */
    protected final Drawable decodeBitmap(final Context context, final boolean startFromOtherActivity, String fileName) {
        Drawable drawable;
        if (!startFromOtherActivity) {
            // Drops the extension, so "titlebar_back.png" becomes the resource name
            // "titlebar_back".
            fileName = fileName.substring(0, fileName.lastIndexOf("."));
            drawable = context.getResources().getDrawable(
                    ResourceIdHelper.getResourceId(context, "drawable", fileName));
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);

            int dpi = dm.densityDpi;
            String path = context.getFilesDir().getAbsolutePath();
            BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), BitmapFactory
                    .decodeFile(
                            path + "/" + getPluginApkname() + "/res/drawable-" + "xhdpi"
                                    + "/" + fileName));
            // drawable and bitmapDrawable are the same object, so the density set below still
            // applies to the returned value.
            drawable = bitmapDrawable;
            // Scale the xhdpi bitmap relative to a 240 dpi baseline
            int scale = bitmapDrawable.getBitmap().getDensity();
            // Example: a 480 dpi screen and a bitmap density of 320 give 480 * 320 / 240 = 640, so
            // the bitmap is drawn at 640 / 320, twice its pixel size.
            scale = (dpi * scale) / 240;
            bitmapDrawable.setTargetDensity(scale);
        }
        return drawable;
    }

    /**
     * Must run before onCreate in hosted mode, since onCreate builds every view with
     * mHostActivity.
     */
    public void setActivity(final Activity hostActivity) {
        mHostActivity = hostActivity;
    }

    /**
     * Finishes the host, which in standalone mode is this activity itself.
     */
    public final void onGoBack() {
        mHostActivity.finish();
    }

    public final void jumpFeedBack() {
        // Index 13 of the string table holds the feedback address, opened with ACTION_VIEW by
        // whichever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getStringArray()[13]));
        mHostActivity.startActivity(intent);
    }

    public final void jumpShare() {
        // Sends a text share with its subject from index 11 and its body from index 12, so the
        // system offers matching apps.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/*");
        intent.putExtra(Intent.EXTRA_SUBJECT, getStringArray()[11]);
        intent.putExtra(Intent.EXTRA_TEXT, getStringArray()[12]);
        mHostActivity.startActivity(intent);
    }

    /**
     * Broadcasts the display size in pixels with the help text, app name and description from
     * indexes 9, 0 and 10, leaving the help display to whichever receiver handles the action.
     */
    public final void jumpHelp() {

        Display display;
        if (mStartFromToolbox) {
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        } else {
            display = getWindowManager().getDefaultDisplay();
        }
        int width = display.getWidth();
        int height = display.getHeight();


        Intent intent = new Intent( );
        intent.setAction("tooxbox.action.JUMP_HELP");
        intent.putExtra("helpText", getStringArray()[9]);
        intent.putExtra("appName", getStringArray()[0]);
        intent.putExtra("appDescribe", getStringArray()[10]);

        intent.putExtra("width", width);
        intent.putExtra("height", height);

        mHostActivity.sendBroadcast(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The mode comes only from saved state; on a first launch with a null Bundle it stays
        // false and the screen runs standalone.
        if (savedInstanceState != null) {
            mStartFromToolbox = savedInstanceState.getBoolean(EXTRA_START_FROM_TOOLBOX, false);
        }
        final String currentLanguage = Locale.getDefault().getLanguage();
        // Compares the language only, so every zh region selects the Chinese strings.
        mIsLangChinese = currentLanguage.equals("zh");

        // In hosted mode super.onCreate is skipped and the content goes into the host's window; in
        // standalone mode this activity becomes its own host first.
        if (!mStartFromToolbox) {
            mHostActivity = this;
            super.onCreate(savedInstanceState);
        }
        mHostActivity.setContentView(getContentView());
        // Runs after the content view is set, so the subclass can rely on views created in
        // getLayoutBody.
        pluginOnCreate();
    }

    /**
     * Names the folder under the files directory from which hosted-mode images are read.
     */
    public abstract String getPluginApkname();

    /**
     * Fixed-index table of localized strings: 0 is the title and app name, 9 and 10 are the help
     * text and description, 11 and 12 are the share subject and body, and 13 is the feedback
     * address.
     */
    abstract public String[] getStringArray();

    /**
     * Builds a full-screen vertical stack with the title bar on top and the subclass body below.
     */
    protected View getContentView() {
        if (mContainer == null) {
            mContainer = new LinearLayout(mHostActivity);
        }
        mContainer.setLayoutParams(new ViewGroup.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mContainer.setBackgroundColor(SCREEN_BACKGROUND);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.addView(getLayoutTitleBar());
        mContainer.addView(getLayoutBody());

        return mContainer;
    }

    /**
     * The back, share and feedback buttons and the transparent help button register this listener;
     * the visible help icon has no listener of its own.
     */
    private View.OnClickListener mTitleBarOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case ID_BTN_BACK:
                    onGoBack();
                    break;
                case ID_BTN_SHARE:
                    jumpShare();
                    break;
                case ID_BTN_FEEDBACK:
                    jumpFeedBack();
                    break;
                // Reached from helpBt, the transparent button at the right end of the bar.
                case ID_HELP_BT:
                    jumpHelp();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Widths scale against a 450-pixel design width and heights against 800. On a 720 x 1280
     * screen the bar is 1280 * 65 / 800 = 104 px tall, and the back button is 720 * 50 / 450 = 80
     * by 1280 * 38 / 800 = 60 px after integer division.
     */
    protected View getLayoutTitleBar() {

        Display display;
        if (mStartFromToolbox) {
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        } else {
            display = getWindowManager().getDefaultDisplay();
        }
        int width = display.getWidth();
        int height = display.getHeight();

        RelativeLayout titleBar = new RelativeLayout(mHostActivity);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height * 65 / 800));
        titleBar.setBackgroundColor(TITLEBAR_BACKGROUND);
        ImageView btnBack = new ImageView(mHostActivity);
        btnBack.setId(ID_BTN_BACK);
        btnBack.setOnClickListener(mTitleBarOnClickListener);
        btnBack.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_BACK));

        RelativeLayout.LayoutParams lpBtnBack = new RelativeLayout.LayoutParams(
                width * 50 / 450, height * 38 / 800);
        lpBtnBack.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lpBtnBack.leftMargin = width * 12 / 450;
        btnBack.setLayoutParams(lpBtnBack);

        ImageView titleBarLineSepartor1 = new ImageView(mHostActivity);

        titleBarLineSepartor1.setId(ID_HELP_BT);
        titleBarLineSepartor1.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);

        RelativeLayout.LayoutParams titleBarLineSepartor1Ly = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45 / 800));
        titleBarLineSepartor1Ly.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Places the first separator just right of the back button, with a gap of 12/450 of the
        // width on each side.
        titleBarLineSepartor1Ly.addRule(RelativeLayout.RIGHT_OF, ID_BTN_BACK);
        titleBarLineSepartor1Ly.leftMargin = width * 12 / 450;
        titleBarLineSepartor1Ly.rightMargin = width * 12 / 450;
        titleBarLineSepartor1.setLayoutParams(titleBarLineSepartor1Ly);
        TextView titleBarText = new TextView(mHostActivity);
        titleBarText.setTextColor(TITLEBAR_TEXT_COLOR);
        titleBarText.setText(getStringArray()[0]);
        titleBarText.setTextSize(TITLEBAR_TEXT_SIZE);
        RelativeLayout.LayoutParams lpTitleBarText = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lpTitleBarText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Anchored through the id ID_HELP_BT, which is set both on the separator above and
        // on the transparent help button.
        lpTitleBarText.addRule(RelativeLayout.RIGHT_OF, ID_HELP_BT);
        titleBarText.setLayoutParams(lpTitleBarText);

        ImageView titleBarLineSepartor2 = new ImageView(mHostActivity);
        titleBarLineSepartor2.setBackgroundColor(TITLEBAR_LINE_SEPARTOR_COLOR);
        // Plain ViewGroup params because this separator goes into the horizontal btnContainer, not
        // the RelativeLayout.
        ViewGroup.LayoutParams titleBarLineSepartor2Ly = new ViewGroup.LayoutParams(TITLEBAR_LINE_SEPARTOR_WIDTH, height * 45 / 800);
        titleBarLineSepartor2.setLayoutParams(titleBarLineSepartor2Ly);

        ImageView btnHelp = new ImageView(mHostActivity);
        btnHelp.setId(ID_BTN_HELP);
        btnHelp.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_HELP));
        // LinearLayout params because these icons sit in btnContainer, with a margin of 12/450 of
        // the width on each side.
        LinearLayout.LayoutParams lpBtnHelp = new LinearLayout.LayoutParams(
                width * 18 / 450, height * 26 / 800);
        lpBtnHelp.leftMargin = width * 12 / 450;
        lpBtnHelp.rightMargin = width * 12 / 450;
        btnHelp.setLayoutParams(lpBtnHelp);

        ImageView btnShare = new ImageView(mHostActivity);
        btnShare.setId(ID_BTN_SHARE);
        btnShare.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_SHARE));
        LinearLayout.LayoutParams lpBtnShare = new LinearLayout.LayoutParams(
                width * 26 / 450, height * 26 / 800);
        lpBtnShare.leftMargin = width * 12 / 450;
        lpBtnShare.rightMargin = width * 12 / 450;
        btnShare.setLayoutParams(lpBtnShare);
        btnShare.setOnClickListener(mTitleBarOnClickListener);

        ImageView btnFeedback = new ImageView(mHostActivity);
        btnFeedback.setId(ID_BTN_FEEDBACK);
        btnFeedback.setBackgroundDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, TITLEBAR_IMG_FEEDBACK));
        LinearLayout.LayoutParams lpBtnFeedback = new LinearLayout.LayoutParams(
                width * 26 / 450, height * 26 / 800);
        lpBtnFeedback.leftMargin = width * 12 / 450;
        lpBtnFeedback.rightMargin = width * 12 / 450;
        btnFeedback.setLayoutParams(lpBtnFeedback);
        btnFeedback.setOnClickListener(mTitleBarOnClickListener);

        Button helpBt = new Button(mHostActivity);
        helpBt.setId(ID_HELP_BT);
        // Alpha 0 on the default background makes this text-less button invisible while it still
        // takes clicks.
        helpBt.getBackground().setAlpha(0);
        RelativeLayout.LayoutParams helpBtLp = new RelativeLayout.LayoutParams(
                width * 45 / 450, height * 55 / 800);
        // Anchored to the right edge and centred vertically, at the end where btnContainer places
        // the help icon last; its size is 45/450 of the width by 55/800 of the height.
        helpBtLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        helpBtLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        helpBt.setLayoutParams(helpBtLp);
        helpBt.setOnClickListener(mTitleBarOnClickListener);

        LinearLayout.LayoutParams lpBtnContainer = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout btnContainer = new LinearLayout(mHostActivity);
        // Right gravity packs the separator, share, feedback and help icon against the right edge
        // in that order.
        btnContainer.setGravity((Gravity.RIGHT | Gravity.CENTER_VERTICAL));
        btnContainer.setLayoutParams(lpBtnContainer);
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        btnContainer.addView(titleBarLineSepartor2);
        btnContainer.addView(btnShare);
        btnContainer.addView(btnFeedback);
        btnContainer.addView(btnHelp);
        // helpBt is added first, so later children such as btnContainer are drawn over it.
        titleBar.addView(helpBt);
        titleBar.addView(btnBack);
        titleBar.addView(titleBarLineSepartor1);
        titleBar.addView(titleBarText);
        titleBar.addView(btnContainer);

        return titleBar;
    }

    /**
     * The subclass supplies the area below the title bar; getContentView calls it during onCreate.
     */
    abstract public View getLayoutBody();

    abstract public void pluginOnCreate();

    /**
     * The subclass hook runs first; super.onResume is skipped in hosted mode, just as onCreate
     * skips super.onCreate.
     */
    @Override
    public void onResume() {
        pluginOnResume();
        if (!mStartFromToolbox)
            super.onResume();
    }

    /**
     * Same split as onResume: the subclass hook runs first, and the framework call happens only
     * when standalone.
     */
    @Override
    public void onPause() {
        pluginOnPause();
        if (!mStartFromToolbox)
            super.onPause();
    }

    abstract public void pluginOnResume();

    abstract public void pluginOnPause();
}
