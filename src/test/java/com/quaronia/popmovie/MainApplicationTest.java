/*
 * Checks under Robolectric three things: that MainApplication exposes the running application and
 * its graph, that its version matches the package's version name, and that DpsActivity registers
 * itself as the current activity and clears itself again.
 */
package com.quaronia.popmovie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.quaronia.popmovie.utils.DpsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startsWithItsGraphAndTracksTheResumedActivity() throws Exception {
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getApplication());
        assertNotNull(MainApplication.getApplication().getApplicationGraph());
        // The test fails if validate throws for the graph.
        MainApplication.getApplication().getApplicationGraph().validate();
        Context context = MainApplication.getAppContext();
        assertEquals(MainApplication.VIEWER_VERSION.toString(),
                context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);

        // setup drives create, start and resume, so onResume has registered the activity.
        ActivityController<DpsActivity> controller = Robolectric.buildActivity(DpsActivity.class).setup();
        assertSame(controller.get(), MainApplication.getCurrentActivity());
        // Pausing clears the reference because it still points to this activity.
        controller.pause();
        assertNull(MainApplication.getCurrentActivity());
    }
}
