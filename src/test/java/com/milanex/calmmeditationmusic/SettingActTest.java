/*
 * Checks that the notification switch starts on and that turning it off carries over to a freshly
 * built SettingAct reading the same preferences. notificationSwitch() builds a new activity on
 * every call, so its second call is what proves the state persisted.
 */
package com.milanex.calmmeditationmusic;

import static org.junit.Assert.*;

import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActTest {

    private Switch notificationSwitch() {
        SettingAct activity = Robolectric.buildActivity(SettingAct.class).setup().get();
        assertNotNull(activity.getSupportActionBar());
        return activity.findViewById(R.id.switch_notification);
    }

    @Test
    public void notificationsStayOffOnceTurnedOff() {
        Switch notifications = notificationSwitch();
        assertTrue(notifications.isChecked());
        // performClick toggles the Switch and fires its change listener, which stores false.
        notifications.performClick();
        assertFalse(notificationSwitch().isChecked());
    }
}
