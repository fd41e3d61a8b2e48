/*
 * Shows a compass with a needle image that turns against the heading from the orientation sensor,
 * a fixed arrow above it and a text line below with the direction name and rounded degrees.
 * BaseActivity.onCreate builds the body through getLayoutBody, and pluginOnCreate then fetches the
 * SensorManager. pluginOnResume registers mListener on the first orientation sensor and
 * pluginOnPause unregisters it, so resume must follow create. Each sensor event animates the
 * needle from the angle in currentDegree and passes the heading to setDegree. Strings come from a
 * Chinese or English table chosen by locale, and a device without the sensor gets a dialog.
 */
package com.tellatra.compass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.List;

public class CompassActivity extends BaseActivity {
    /**
     * Anchor for the degree text's BELOW rule; it shares its value with ID_HELP_BT, but
     * RelativeLayout resolves rule ids among siblings only, and the two views sit in different
     * layouts.
     */
    static final int ID_NEEDLE = 0x1005;
    /**
     * Returned by getPluginApkname, so hosted-mode images are read from a "compass" folder under
     * the files directory.
     */
    private static String CURR_APK_NAME = "compass";
    /**
     * Entries 1 to 8 are the direction names read by setDegree, and 14 to 17 are the no-sensor
     * dialog's title, message and button labels.
     */
    private static String[] MYSTRING_CN = {"指南针", "正北", "正东", "正南", "正西", "东北", "东南",
            "西南",
            "西北",
            "打开软件，指针会指向北方，罗盘标有刻度及东南西北各方位字母。最上的箭头标示您手机所指的方位，罗盘内的箭头指向北方。最下排的数值标示您的当前方位",
            "指南针是一款很实用及专业的工具。它可以准确地实时显示您的当前位置和方向，让您时刻把握自己的方向，不再迷路",
            "安卓应用分享",
            "指南针是一款很实用及专业的工具。它可以准确地实时显示您的当前位置和方向，让您时刻把握自己的方向，不再迷路。点击下载：http://cn.vendor.example/soft/detail/480?stype1=toolboxshare&stype2=plugin_compass",
            "http://cn.vendor.example/feedback?stype1=feedback_20&stype2=plugin_compass", "提示",
            "您的手机不支持方向传感器，查看我们更多应用，点击进入。", "确认", "取消"
    };
    /**
     * Same index layout as the Chinese table; both hold eighteen entries, indexes 0 to 17.
     */
    private static String[] MYSTRING_EN = {
            "Compass", "North", "East", "South", "West",
            "NE", "SE", "SW", "NW",
            "Start the software to use your phone as a compass. The tool displays all directions and also the precise angle and degree of where you are pointing to.",
            "The compass is a very practical and professional tool as it accurately displays in real-time your current location and precise direction. Never get lost again!",
            "App Share",
            "The compass is a very practical and professional tool as it accurately displays in real-time your current location and precise direction. Never get lost again! Download：http://en.vendor.example/soft/detail/151?stype1=toolboxshare&stype2=plugin_compass",
            "http://en.vendor.example/feedback?stype1=feedback_20&stype2=plugin_compass", "Tips",
            "Your mobile phone does not support the direction sensor, see more application",
            "Ok", "Cancel"};
    /**
     * Only TYPE_ORIENTATION events are handled; values[0] is the azimuth in degrees, from 0 up to
     * 360.
     */
    public final SensorEventListener mListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(final SensorEvent event) {
            int sensorType = event.sensor.getType();
            switch (sensorType) {
                case Sensor.TYPE_ORIENTATION:

                    float degree = event.values[0];

                    // Rotates about the image centre from the previous angle to -degree, turning
                    // the needle against the heading. Example: a heading of 30 turns the image to
                    // -30, and currentDegree then holds -30 as the start of the next animation.
                    RotateAnimation ra = new RotateAnimation(currentDegree, -degree, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);

                    ra.setDuration(50);
                    // fillAfter keeps the final rotation after the 50 ms animation ends; without
                    // it the needle returns to 0 between events.
                    ra.setFillAfter(true);
                    needleImg.startAnimation(ra);
                    needleImg.postInvalidate();
                    currentDegree = -degree;

                    // setDegree reads STRING, which is filled by then because the title bar calls
                    // getStringArray during onCreate.
                    setDegree(degree);

                    break;
            }
        }

        @Override
        public void onAccuracyChanged(final Sensor sensor, final int accuracy) {

        }
    };
    /**
     * Empty until getStringArray runs; setDegree indexes it directly.
     */
    private String[] STRING = new String[0];
    private SensorManager mSensorManager;
    private TextView degreeText;
    private ImageView needleImg;
    private ImageView arrowImg;
    private RelativeLayout layout;
    /**
     * Holds the result of registerListener; pluginOnPause unregisters only when it is true.
     */
    private boolean mRegisteredSensor;
    /**
     * Set only when the dialog's positive button is pressed, so after Cancel the dialog appears
     * again on the next resume.
     */
    private boolean isShowDialog = false;
    /**
     * Pattern "#0" prints whole degrees; DecimalFormat rounds half-even, so 12.5 prints "12" and
     * 13.5 prints "14".
     */
    private DecimalFormat formater = new DecimalFormat("#0");

    /**
     * Current needle angle, the negative of the last heading, used as the start angle of the next
     * animation.
     */
    public float currentDegree = 0f;


    /**
     * Sizes scale against a 450 x 800 design, like the title bar.
     */
    @Override
    public View getLayoutBody() {
        Display display;
        if (mStartFromToolbox) {
            display = mHostActivity.getWindowManager().getDefaultDisplay();
        } else {
            display = getWindowManager().getDefaultDisplay();
        }
        int width = display.getWidth();
        int height = display.getHeight();

        layout = new RelativeLayout(mHostActivity);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams disLp;
        RelativeLayout.LayoutParams needlelp;
        needleImg = new ImageView(mHostActivity);
        needleImg.setId(ID_NEEDLE);
        needleImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "needle.png"));
        needleImg.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The needle is a square of width * 380 / 450; on 480 x 800 that is 405 px, with 140 px
        // above it.
        needlelp = new RelativeLayout.LayoutParams(width * 380 / 450, width * 380 / 450);

        needlelp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        needlelp.topMargin = height * 140 / 800;
        layout.addView(needleImg, needlelp);

        arrowImg = new ImageView(mHostActivity);
        arrowImg.setImageDrawable(decodeBitmap(mHostActivity, mStartFromToolbox, "arrow.png"));
        arrowImg.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams arrowLp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        arrowLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        arrowLp.topMargin = height * 45 / 800;
        layout.addView(arrowImg, arrowLp);

        degreeText = new TextView(mHostActivity);
        degreeText.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        degreeText.setText("N/A");
        // Exact resolutions select the text size and the gap; 240 x 320 gets 35 sp text.
        if (width == 240 && height == 320) {
            degreeText.setTextSize(35);
        } else {
            degreeText.setTextSize(40);
        }
        degreeText.setTextColor(Color.rgb(0x41, 0xc9, 0xb5));
        degreeText.getPaint().setFakeBoldText(true);
        disLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        disLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        disLp.addRule(RelativeLayout.BELOW, ID_NEEDLE);

        // Sets the gap under the needle. Example: 720 x 1280 matches no case, so the gap is 1280 *
        // 60 / 800 = 96 px; 240 x 320 gives 320 * 1 / 800 = 0 px.
        if (width == 800 && height == 1280) {
            disLp.topMargin = height * 40 / 800;
        } else if (width == 480 && height == 800) {
            disLp.topMargin = height * 45 / 800;
        } else if (width == 320 && height == 480) {
            disLp.topMargin = height * 25 / 800;
        } else if (width == 240 && height == 320) {
            disLp.topMargin = height * 1 / 800;
        } else {
            disLp.topMargin = height * 60 / 800;
        }
        layout.addView(degreeText, disLp);

        return layout;
    }

    @Override
    public void pluginOnResume() {
        // Takes the first orientation sensor; an empty list means the device has none.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);

            mRegisteredSensor = mSensorManager.registerListener(
                    mListener,
                    sensor, SensorManager.SENSOR_DELAY_UI);

            Log.e("mylog", "registerListener success");
        } else {
            if (!isShowDialog) {
                // Title and message come from indexes 14 and 15.
                showDialog(getStringArray()[14], getStringArray()[15]);
            }

        }
    }

    @Override
    public void pluginOnPause() {
        // The guard makes each registration lead to one unregister call.
        if (mRegisteredSensor) {
            mSensorManager.unregisterListener(mListener);
            mRegisteredSensor = false;
        }
    }

    /**
     * Runs after the content view is set in BaseActivity.onCreate and takes the service from the
     * host; pluginOnResume depends on this field.
     */
    @Override
    public void pluginOnCreate() {
        mSensorManager = (SensorManager) mHostActivity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Picks the table on every call and also stores it in STRING, which setDegree uses.
     */
    @Override
    public String[] getStringArray() {
        if (mIsLangChinese) {
            STRING = MYSTRING_CN;
        } else {
            STRING = MYSTRING_EN;
        }

        return STRING;
    }

    @Override
    public String getPluginApkname() {
        return CURR_APK_NAME;
    }

    /**
     * Cardinal names are used within 5 degrees of 0, 90, 180 and 270. The intercardinal names
     * take the ranges between them, both ends included, so 5, 85 or 95 are named too.
     */
    public void setDegree(float degree) {
        // Example: 4.7 is below 5, so it is named North yet prints "5"; 355.0 fails degree > 355
        // and takes the last branch, index 8.
        String directionString = "";
        String degreeString = formater.format(degree);
        if (degree > 355 || degree < 5) {
            directionString = STRING[1];
        } else if (degree > 85 && degree < 95) {
            directionString = STRING[2];
        } else if (degree > 175 && degree < 185) {
            directionString = STRING[3];
        } else if (degree > 265 && degree < 275) {
            directionString = STRING[4];
        } else if (degree <= 85 && degree >= 5) {
            directionString = STRING[5];
        } else if (degree <= 175 && degree >= 95) {
            directionString = STRING[6];
        } else if (degree <= 265 && degree >= 185) {
            directionString = STRING[7];
        } else if (degree <= 355 && degree >= 275) {
            directionString = STRING[8];
        }

        // Text is the name, a space, the rounded degrees and a degree sign, for example "NE 42°"
        // for 42.3 in English.
        degreeText.setText(directionString + " " + degreeString + "°");
        degreeText.postInvalidate();
    }

    private void showDialog(String title, String message) {
        // The positive button opens a web page with ACTION_VIEW and sets isShowDialog; button
        // labels come from indexes 16 and 17.
        new AlertDialog.Builder(mHostActivity).setTitle(title)
                .setMessage(message).setPositiveButton(getStringArray()[16], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mHostActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://cn.vendor.example/?stype1=about_20&stype2=plugincompass")));
                dialog.dismiss();
                isShowDialog = true;
            }
        }).setNegativeButton(getStringArray()[17], new DialogInterface.OnClickListener() {

            // Empty handler; AlertDialog closes itself on any button press, and isShowDialog stays
            // false.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }
}
