/*
 * Checks that each resource the packaged res/ tables resolve by type and name has the same id as
 * the matching int constant in R's nested classes. styleable is skipped because its fields are
 * attribute arrays and indexes, not resource ids.
 */
package com.miridex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdTest {

    /** Each resource that res/ defines keeps the id that the given R.java names. */
    @Test
    public void packagedResourcesKeepTheIdsOfR() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        for (Class<?> type : R.class.getClasses()) {
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                // Only static int fields are resource ids, and anything else is passed over.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                int packaged = resources.getIdentifier(field.getName(), type.getSimpleName(), "com.miridex.app");
                // getIdentifier returns 0 for a name the package doesn't define, and such names
                // are skipped rather than failed.
                if (packaged != 0) {
                    assertEquals(type.getSimpleName() + "/" + field.getName(), field.getInt(null), packaged);
                    checked++;
                }
            }
        }
        // Requiring more than 50 matches keeps the test from passing when lookups resolve nothing
        // and no comparison runs.
        assertTrue(checked > 50);
    }
}
