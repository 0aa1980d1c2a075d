/*
 * Checks three client screens under Robolectric. Each is created from an Intent carrying a
 * serialized Event, as the service starts them. A screen answers by starting ClientService with a
 * "serviceStartMsg" extra, which the tests pop and parse.
 */
package com.renbevex.client.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renbevex.app.Event;
import com.renbevex.app.EventVar;
import com.renbevex.client.ClientService;
import com.renbevex.client.DevIdPermissionHandler;
import com.renbevex.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static Intent screen(Class<? extends Activity> cls, Event ev) throws Exception {
        // Serializes the event into the "eventMsg" extra that each screen reads its request from.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("eventMsg", ev.toByteArray());
    }

    @Test
    public void aScreenShowsItsEventAndItsButtonRepliesToTheService() throws Exception {
        PostSettingsStatusConfirm activity = Robolectric.buildActivity(PostSettingsStatusConfirm.class,
                screen(PostSettingsStatusConfirm.class, new Event(PostSettingsStatusConfirm.B2D_POST_SETTINGS_STATUS_REQ))).setup().get();
        // The content view's first child is the layout root, and its third child (index 2) is the
        // button clicked below.
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((Button) root.getChildAt(2)).performClick();   // "Fail", by its XML onClick

        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ClientService.class.getName(), sent.getComponent().getClassName());
        Event reply = new Event(sent.getByteArrayExtra("serviceStartMsg"));
        assertEquals("D2B_POST_SETTINGS_STATUS_RES", reply.getName());
        // Clicking that button is expected to answer with result 1.
        assertEquals(1, reply.getVarValue("VAR_POST_SETTINGS_STATUS_RESULT"));
    }

    @Test
    public void aSecondEventIsShownOnTheScreenInPlace() throws Exception {
        ActivityController<ScomoDownloadPaused> c = Robolectric.buildActivity(ScomoDownloadPaused.class,
                screen(ScomoDownloadPaused.class, new Event("B2D_SCOMO_DL_SUSPEND_UI")
                        .addVar(new EventVar("DMA_VAR_DP_SIZE_MULTI", "1 MB")))).setup();
        // newIntent delivers a second event to the same activity instance, which must update its
        // views rather than start again.
        c.newIntent(screen(ScomoDownloadPaused.class, new Event("B2D_SCOMO_DL_SUSPEND_UI")
                .addVar(new EventVar("DMA_VAR_DP_SIZE_MULTI", "2 MB"))
                .addVar(new EventVar("DMA_VAR_FUMO_DP_DESCRIPTION", "Maps;Radio"))));
        assertEquals("2 MB", ((TextView) c.get().findViewById(R.id.downloadingSize)).getText().toString());
        // The description "Maps;Radio" is expected on two lines, one for each ';'-separated part.
        assertEquals("Maps\nRadio", ((TextView) c.get().findViewById(R.id.downloadingText)).getText().toString());
    }

    @Test
    public void aPermissionRequestThatEndsWithoutAnswersIsReportedAsNotGranted() throws Exception {
        DevIdPermissionHandler activity = Robolectric.buildActivity(DevIdPermissionHandler.class,
                screen(DevIdPermissionHandler.class, new Event("B2D_ASK_DEV_ID_PERMISSIONS"))).setup().get();
        // Request code 1 with empty permission and result arrays.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);   // as the system ends an interrupted request

        Event reply = new Event(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getByteArrayExtra("serviceStartMsg"));
        assertEquals("D2B_DEV_ID_PERMSSIONS_HAS_RESPONSE", reply.getName());
        // 0 in DMA_VAR_HAS_PERMISSION reports that the permission was not granted.
        assertEquals(0, reply.getVarValue("DMA_VAR_HAS_PERMISSION"));
    }
}
