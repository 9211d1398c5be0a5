package com.sec.android.app.dttsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;

import phone.DataRouter;
import phone.PhoneProvider;

/** SMS, MMS and the call log, each written, read back and counted. */
public class MessagesTest extends RouterCase {

    @Test
    public void smsMessagesAreReadBackCountedAndDated() throws Exception {
        assertEquals(WRITTEN, router.send("AT+TSMW=CRC\t2\t1\tHello\t0\t0101111\t2\tOn my way\t1\t0102222"));
        // newest first; a sent message is type 1, one in the inbox type 0
        assertEquals(reply("TSMR", page("2", record(tabs("On my way", 1, "0102222")), record(tabs("Hello", 0, "0101111")))),
                router.send("AT+TSMR=1"));
        assertEquals(reply("TSMC", tabs(2, 0, 1, 1, "N/A", 0, "N/A", "N/A", "N/A")), router.send("AT+TSMC="));
        // the oldest of each box is its last row: one from an afternoon
        long afternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 1, 15, 30, 5).getTimeInMillis();
        DataRouter.insert(resolver, "content://sms/inbox", "body", "Old", "address", "0103333", "date", afternoon);
        DataRouter.insert(resolver, "content://sms/sent", "body", "Old", "address", "0103333", "date", afternoon);
        assertTrue(router.send("AT+TSMI=").matches("\\+TSMI:20261201153005\t\\d{14}\t20261201153005\t\\d{14}\tN/A\r\nOK\r\n"));
        assertEquals(error(24), router.send("AT+TSMW=CRC\t1\t1\t" + "a".repeat(81) + "\t0\t0101111"));
    }

    @Test
    public void mmsMessagesToOneNumberKeepTheirOwnTextAndPicture() throws Exception {
        byte[] picture = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        make("/mnt/sdcard/dtt-test/pic.png", picture);
        makeFolders(Paths.get(PhoneProvider.PARTS_FOLDER));
        List<String> partsBefore = Arrays.asList(new File(PhoneProvider.PARTS_FOLDER).list());

        assertEquals(WRITTEN, router.send("AT+TMMW=CRC\t3\t1\tTrip\t0105555\t2\tSee you\t/dtt-test/pic.png"
                + "\t2\tPlan\t0105555\t3\tDraft text\t/dtt-test/pic.png\t3\tLater\t0106666\t4\tQueued\t/dtt-test/pic.png"));
        int copies = 0;
        for (File part : new File(PhoneProvider.PARTS_FOLDER).listFiles()) {
            if (!partsBefore.contains(part.getName())) {
                removeAfter(part.toPath());
                assertArrayEquals(picture, Files.readAllBytes(part.toPath()));
                copies++;
            }
        }
        assertEquals(3, copies);
        String all = reply("TMMR", page("3", tabs("", 16, 6, "Queued", 1, 4, 7, "0106666"),
                tabs("", 20, 10, "Draft text", 1, 3, 7, "0105555"), tabs("", 17, 7, "See you", 1, 2, 7, "0105555")));
        assertEquals(all, router.send("AT+TMMR=1"));
        assertEquals(reply("TMMC", tabs(2, "N/A", 0, 1, 1, 1, "N/A", "N/A", "N/A")), router.send("AT+TMMC="));
        // another command puts the MMS read back at its first page
        assertEquals(all, router.send("AT+TMMR=1"));
        assertEquals(error(24), router.send("AT+TMMW=CRC\t1\t1\tLost\t0105555\t2\tNo picture\t/dtt-test/gone.png"));
    }

    @Test
    public void callsAreReadBackPagedAndCounted() throws Exception {
        String missed = tabs("0101111", 3, "202612170930", 0);
        String outgoing = tabs("0102222", 2, "202612171015", 65);

        assertEquals(WRITTEN, router.send("AT+TCLW=CRC\t2\t1\t" + missed + "\t2\t" + outgoing));
        String both = reply("TCLR", page("2", record(missed), record(outgoing)));
        assertEquals(both, router.send("AT+TCLR=1"));
        router.send("AT+TMUPR=1");
        assertEquals(both, router.send("AT+TCLR=1"));
        assertEquals(error(21), router.send("AT+TCLR=2"));
        assertEquals(reply("TCLC", "2"), router.send("AT+TCLC="));
        assertEquals(error(24), router.send("AT+TCLW=CRC\t1\t1\t0103333\t1\tyesterday\t5"));
    }
}
