package com.sec.android.app.dttsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import phone.DataRouter;

/** The start, stop, factory reset and the errors that every command shares. */
public class ServiceTest extends RouterCase {

    @Test
    public void startBroadcastConnectsTheServiceAndSetsItsDailyAlarm() throws Exception {
        assertEquals(reply("TCLC", "0"), router.send("AT+TCLC="));

        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(24 * 60 * 60 * 1000L, alarm.getIntervalMs());
        assertEquals("DTT_SERVICE_ACTION", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void stopAnswersStopBytesAndClosesTheSocket() throws Exception {
        assertEquals(DataRouter.STOP, router.send("AT+TETCSC="));
        assertTrue(router.closedByPhone());
    }

    @Test
    public void factoryResetAnswersAndBroadcastsTheReset() throws Exception {
        assertEquals(reply("FACTORST", "0"), router.send("AT+FACTORST="));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent reset = sent.get(sent.size() - 1);
        assertEquals("android.intent.action.SEC_FACTORY_RESET", reset.getAction());
        assertTrue(reset.getBooleanExtra("factory", false));
    }

    @Test
    public void wrongCommandsGetTheirErrors() throws Exception {
        String call = tabs(1, 1, "0101234567", 1, "202612170930", 65);
        assertEquals(error(100), router.send("AT+TXYZ=1"));
        assertEquals(error(100), router.send("AT+TCLC"));
        assertEquals(error(2017), router.send("AT+TCLW=1234\t" + call));
        assertEquals(error(100), router.send("AT+TCLW=12G4\t" + call));
        assertEquals(error(21), router.send("AT+TCLR=2"));
        assertEquals(error(4), router.send("AT+TTAR=1"));
        assertEquals(error(100), router.send("AT+TCLR=x"));
        assertEquals(error(100), router.send("AT+TCLW=CRC\t1\t1\t0101111"));
        assertEquals(reply("TCLC", "0"), router.send("AT+TCLC="));
    }

    @Test
    public void startAfterTheToolDisconnectedConnectsAgain() throws Exception {
        router.reconnect();
        assertEquals(reply("TCLC", "0"), router.send("AT+TCLC="));
    }
}
