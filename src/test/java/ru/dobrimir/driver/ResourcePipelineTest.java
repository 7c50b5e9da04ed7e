/*
 * Checks that the app's resources are built and merged: two generated R classes agree on a string
 * id, the application package name is as expected, and the launcher label resolves to app_name.
 */
package ru.dobrimir.driver;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void appResourcesLoadThroughEveryGeneratedR() {
        assertEquals(R.string.app_name, ru.SeDi.DriverClient_main.R.string.app_name);
        assertEquals("ru.dobrimir.driver", RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name),
                RuntimeEnvironment.getApplication().getApplicationInfo().loadLabel(RuntimeEnvironment.getApplication().getPackageManager()));
    }
}
