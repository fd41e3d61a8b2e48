/*
 * Robolectric tests that launch CompassActivity, find its title bar and compass body by walking
 * the view tree, and check the heading text, each title-bar button, the help broadcast, sensor
 * registration, the no-sensor dialog, Chinese strings and hosting inside a plain Activity. The
 * helpers build on each other: part picks one of the two stacked screen parts, texts gathers that
 * part's visible strings, and reading takes the body's first string. click idles the main looper
 * after each click, so posted work finishes before a test asserts on it.
 */
package com.tellatra.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CompassActivityTest {

    /**
     * setup() drives the activity through create, start and resume. The controller itself is
     * returned so that tests can later pause and resume the same activity.
     */
    private static ActivityController<CompassActivity> launch() {
        return Robolectric.buildActivity(CompassActivity.class).setup();
    }

    /** The title bar and the compass body, in the order the screen stacks them. */
    private static ViewGroup part(Activity window, int index) {
        ViewGroup content = window.findViewById(android.R.id.content);
        // The first child of the content frame must be a ViewGroup whose child 0 is the title bar
        // and child 1 is the body; any other layout throws ClassCastException or returns the wrong
        // part.
        return (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // TextViews with empty text are skipped, and only ViewGroups are descended into. The
        // result lists strings depth-first in child order, so the first entry is the
        // topmost-leftmost visible label.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String reading(Activity window) {
        // get(0) throws IndexOutOfBoundsException if the body holds no non-empty TextView.
        return texts(part(window, 1)).get(0);
    }

    private static void click(Activity window, int id) {
        window.findViewById(id).performClick();
        // Without idling, anything the click posts to the main looper, such as a started activity,
        // broadcast or dialog, would not yet exist when the test checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchShowsTitleBarAndReading() {
        CompassActivity activity = launch().get();
        assertTrue(texts(part(activity, 0)).contains("Compass"));
        assertEquals("N/A", reading(activity));
    }

    @Test
    public void setDegreeNamesEveryHeading() {
        CompassActivity activity = launch().get();
        // The pairs pin the edges between named axes and diagonals: 2 still reads North but 5
        // already reads NE, and 175 reads SE while 185 reads SW. Degrees are shown as whole
        // numbers followed by °.
        String[] expected = {"North 2°", "NE 45°", "East 90°", "SE 135°", "South 180°", "SW 200°",
                "West 270°", "NW 300°", "NE 5°", "SE 175°", "SW 185°", "NW 355°"};
        float[] degrees = {2, 45, 90, 135, 180, 200, 270, 300, 5, 175, 185, 355};
        for (int i = 0; i < degrees.length; i++) {
            activity.setDegree(degrees[i]);
            assertEquals(expected[i], reading(activity));
        }
    }

    @Test
    public void backFinishes() {
        CompassActivity activity = launch().get();
        click(activity, BaseActivity.ID_BTN_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareAndFeedbackStartTheirPages() {
        CompassActivity activity = launch().get();
        click(activity, BaseActivity.ID_BTN_SHARE);
        // getNextStartedActivity removes the intent it returns, so the call after the feedback
        // click sees only the feedback intent.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/*", share.getType());
        assertEquals("App Share", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("The compass is"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://en.vendor.example/soft/detail/151"));

        click(activity, BaseActivity.ID_BTN_FEEDBACK);
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("http://en.vendor.example/feedback?stype1=feedback_20&stype2=plugin_compass",
                feedback.getDataString());
    }

    @Test
    public void helpSendsItsBroadcast() {
        CompassActivity activity = launch().get();
        click(activity, BaseActivity.ID_HELP_BT);
        // Exactly one broadcast is expected, so an extra broadcast from launch or the click makes
        // the test fail.
        List<Intent> broadcasts = shadowOf(activity).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        Intent help = broadcasts.get(0);
        assertEquals("tooxbox.action.JUMP_HELP", help.getAction());
        assertTrue(help.getStringExtra("helpText").startsWith("Start the software"));
        assertEquals("Compass", help.getStringExtra("appName"));
        assertTrue(help.getStringExtra("appDescribe").startsWith("The compass is"));
        // A default of 0 makes a missing width or height extra fail the check, unless the display
        // itself measures 0.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), help.getIntExtra("width", 0));
        assertEquals(activity.getWindowManager().getDefaultDisplay().getHeight(), help.getIntExtra("height", 0));
    }

    @Test
    public void sensorTurnsNeedleAndReading() {
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        // The orientation sensor has to be added before launch. The activity looks for it while
        // resuming; if it is absent, the no-sensor dialog appears instead, as
        // noSensorDialogUntilOk shows.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        sensors.addSensor(orientation);
        ActivityController<CompassActivity> controller = launch();
        CompassActivity activity = controller.get();
        assertTrue(sensors.hasListener(activity.mListener, orientation));

        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[] {200, 0, 0}).build());
        assertEquals("SW 200°", reading(activity));
        // currentDegree holds the negated azimuth, so an event of 200 gives -200, which the needle
        // turn uses.
        assertEquals(-200f, activity.currentDegree, 0f);
        // The needle stays where its turn ends instead of springing back north.
        assertTrue(part(activity, 1).getChildAt(0).getAnimation().getFillAfter());

        // Pausing must unregister mListener from every sensor. Because the sensor existed, no
        // dialog should have been shown at any point.
        controller.pause();
        assertFalse(sensors.hasListener(activity.mListener));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noSensorDialogUntilOk() {
        // No sensor is registered here, so resuming shows the tips dialog.
        ActivityController<CompassActivity> controller = launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Tips", shadowOf(first).getTitle());
        assertEquals("Your mobile phone does not support the direction sensor, see more application",
                shadowOf(first).getMessage());
        // The negative button only dismisses the dialog and starts nothing.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // After the dialog was declined, every resume builds a fresh dialog instance.
        controller.pause().resume();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        // The positive button opens the vendor's site with a VIEW intent.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent vendor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vendor.getAction());
        assertTrue(vendor.getDataString().startsWith("http://cn.vendor.example/"));

        // Once OK has been pressed, later resumes show no new dialog, so the latest dialog stays
        // the same object.
        controller.pause().resume();
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "zh")
    public void chineseStrings() {
        CompassActivity activity = launch().get();
        assertTrue(texts(part(activity, 0)).contains("指南针"));
        assertEquals("提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void hostedByToolbox() throws Exception {
        // The plain Activity stands for the toolbox. copyImages fills its files directory with the
        // drawables, and plugIn runs setActivity, onCreate with the hosted flag, and onResume,
        // which puts the compass screen into the host's window.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        File images = CompassStart.copyImages(host);
        // Only the files directory holds this back image, the needle's size.
        Files.copy(new File(images, "needle.png").toPath(), new File(images, "titlebar_back.png").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        CompassStart.plugIn(host);
        assertTrue(texts(part(host, 0)).contains("Compass"));
        assertEquals("N/A", reading(host));
        View back = host.findViewById(BaseActivity.ID_BTN_BACK);
        // The width check shows that the hosted back button loads its bitmap from the files
        // directory and not from the packaged drawables.
        assertEquals(380, ((BitmapDrawable) back.getBackground()).getBitmap().getWidth());

        click(host, BaseActivity.ID_BTN_FEEDBACK);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        // In hosted mode, back finishes the host activity itself.
        click(host, BaseActivity.ID_BTN_BACK);
        assertTrue(host.isFinishing());
    }
}
