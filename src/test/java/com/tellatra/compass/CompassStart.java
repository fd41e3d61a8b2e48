package com.tellatra.compass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: runs the app under Robolectric, which stands in for the device, and writes a picture
 * of its screen. Run as {@code mvn -q test -Dtest=CompassStart} (with {@code -Dazimuth=DEGREES} to
 * give the device an orientation sensor and send it that azimuth), or as
 * {@code mvn -q test -Dtest=CompassStart#hosted} to host the screen as a toolbox app would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassStart {

    @Test
    public void start() throws Exception {
        // Without this property no sensor is added, and the screen shows its no-sensor dialog
        // instead.
        String azimuth = System.getProperty("azimuth");
        ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE));
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Added before setup so the activity finds the sensor while resuming.
        if (azimuth != null) {
            sensors.addSensor(orientation);
        }
        CompassActivity activity = Robolectric.buildActivity(CompassActivity.class).setup().get();
        if (azimuth != null) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[] {Float.parseFloat(azimuth), 0, 0}).build());
        } else {
            // A dialog exists only when no sensor was added, so it is printed only on that path.
            printDialog();
        }
        write(activity, "target/compass.png");
    }

    /** Plays the toolbox app that hosts the screen as a plug-in. */
    @Test
    public void hosted() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        copyImages(host);
        plugIn(host);
        printDialog();
        write(host, "target/compass-hosted.png");
    }

    /** Puts the plug-in's images where a toolbox unpacks them: files/compass/res/drawable-xhdpi. */
    static File copyImages(Activity host) throws Exception {
        // Relative to the host's files directory, the same place hosted mode reads from.
        File folder = new File(host.getFilesDir(), "compass/res/drawable-xhdpi");
        folder.mkdirs();
        // The source path resolves against the working directory, which must be the project root.
        for (File image : new File("src/main/res/drawable").listFiles()) {
            // REPLACE_EXISTING lets repeated runs, and tests sharing this folder, copy again
            // without failing.
            Files.copy(image.toPath(), new File(folder, image.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        return folder;
    }

    /** The toolbox's calls: setActivity, onCreate with the hosted flag, then onResume. */
    static void plugIn(Activity host) {
        // Built directly rather than through Robolectric, so only the host supplies a context;
        // setActivity therefore comes first.
        CompassActivity plugin = new CompassActivity();
        plugin.setActivity(host);
        Bundle state = new Bundle();
        // The hosted flag travels in the saved-state bundle given to onCreate.
        state.putBoolean(BaseActivity.EXTRA_START_FROM_TOOLBOX, true);
        plugin.onCreate(state);
        plugin.onResume();
    }

    private static void printDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Dialog: " + shadowOf(dialog).getTitle() + ": "
                + shadowOf(dialog).getMessage());
    }

    private static void write(Activity activity, String path) throws Exception {
        // Runs pending layout and posted work so the picture shows the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Drawing gives real pixels only because the class runs in native graphics mode.
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
