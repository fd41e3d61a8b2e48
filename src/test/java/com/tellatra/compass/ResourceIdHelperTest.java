/*
 * Checks name-based resource lookups against the app's own resources: an existing drawable name
 * resolves to its R id, an unknown or empty name gives -1, a string name gives its text, and an
 * unknown string name gives null.
 */
package com.tellatra.compass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdHelperTest {

    @Test
    public void findsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(R.drawable.needle, ResourceIdHelper.getResourceId(context, "drawable", "needle"));
        // A missing drawable is reported as -1, and callers must test for that value rather than
        // 0.
        assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", "compass_rose"));
        assertEquals(-1, ResourceIdHelper.getResourceId(context, "drawable", ""));
        assertEquals("Compass", ResourceIdHelper.getCustomVarInStringResource(context, "app_name"));
        assertNull(ResourceIdHelper.getCustomVarInStringResource(context, "compass_rose"));
    }
}
