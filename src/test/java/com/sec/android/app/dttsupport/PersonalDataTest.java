package com.sec.android.app.dttsupport;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import phone.DataRouter;

/** Phonebook, schedule and memo, each written, read back and counted. */
public class PersonalDataTest extends RouterCase {

    /** The 30 fields of a written contact; the 25 that are read back come first. */
    private static String[] contact(String first, String mobile, String group) {
        return new String[] {first, "Kim", mobile, "021111", "031111", "011111", "012222",
            first + "@home", first + "@work", first + "@mobile", first + "@other", first + ".chat",
            group, "1 Main St", "PO 7", "Jung-gu", "Seoul", "Seoul", "04524", "Korea",
            "Acme", "Engineer", "Met at work", first + "y", "http://localhost/" + first};
    }

    private static String written(String[] c) {
        return tabs(c[0], c[1], 0, c[2], 0, c[3], 0, c[4], 0, c[5], 0, c[6], c[7], c[8], c[9], c[10], c[11], c[12],
                c[13], c[14], c[15], c[16], c[17], c[18], c[19], c[20], c[21], c[22], c[23], c[24]);
    }

    @Test
    public void phonebookContactsWithGroupsAreReadBackAndCounted() throws Exception {
        assertEquals(reply("TPBGR", page("1", record("Not Assigned\t0"))), router.send("AT+TPBGR=1"));
        // group ids as they stand after other groups were deleted
        DataRouter.insert(resolver, "content://com.android.contacts/groups", "_id", 3, "title", "Family");
        DataRouter.insert(resolver, "content://com.android.contacts/groups", "_id", 7, "title", "Friends");
        String[] ann = contact("Ann", "0101111", "3");
        String[] bob = contact("Bob", "0102222", "");

        assertEquals(WRITTEN, router.send("AT+TPBW=CRC\t2\t1\t" + written(ann) + "\t2\t" + written(bob)));
        assertEquals(reply("TPBR", page("2", record(tabs((Object[]) ann)), record(tabs((Object[]) bob)))), router.send("AT+TPBR=1"));
        assertEquals(error(21), router.send("AT+TPBR=2"));
        assertEquals(reply("TPBC", "2\t2\t0"), router.send("AT+TPBC="));
        assertEquals(reply("TPBGR", page("3", record("Family\t1"), record("Friends\t0"), record("Not Assigned\t1"))),
                router.send("AT+TPBGR=1"));
    }

    @Test
    public void scheduleEventsAreReadBackAndCounted() throws Exception {
        DataRouter.insert(resolver, "content://com.android.calendar/calendars", "name", "Hidden", "visible", 0);
        DataRouter.insert(resolver, "content://com.android.calendar/calendars", "name", "Mine", "visible", 1);
        String review = tabs("Office", "Review", "Quarterly", "202612181000", "202612181130");
        String lunch = tabs("Cafe", "Lunch", "With Ann", "202612191200", "202612191300");

        assertEquals(WRITTEN, router.send("AT+TSHW=CRC\t2\t1\t" + review + "\t2\t" + lunch));
        // a repeating event: no end time, and no description
        DataRouter.insert(resolver, "content://com.android.calendar/events", "eventLocation", "Gym", "title", "Swim",
                "dtstart", 1797500000000L);
        String swim = tabs("Gym", "Swim", "", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(1797500000000L)), "");
        assertEquals(reply("TSHR", page("3", record(review), record(lunch), record(swim))), router.send("AT+TSHR=1"));
        assertEquals(reply("TSHC", "3"), router.send("AT+TSHC="));
        try (Cursor events = resolver.query(CalendarContract.Events.CONTENT_URI, new String[] {"calendar_id"}, null, null, null)) {
            events.moveToFirst();
            assertEquals(2, events.getInt(0)); // the visible calendar
        }
    }

    @Test
    public void memosAreReadBackAndCounted() throws Exception {
        assertEquals(WRITTEN, router.send("AT+TMEW=CRC\t2\t8\tBuy milk\t9\tCall home"));
        assertEquals(reply("TMER", page("2", record("Buy milk"), record("Call home"))), router.send("AT+TMER=1"));
        assertEquals(reply("TMEC", "2"), router.send("AT+TMEC="));
        assertEquals(error(24), router.send("AT+TMEW=CRC\t1\t1001\ttoo long"));
        // a write longer than one read of the socket
        String notes = "";
        for (char letter = 'a'; letter < 'f'; letter++) {
            notes += "\t900\t" + String.valueOf(letter).repeat(900);
        }
        assertEquals(WRITTEN, router.send("AT+TMEW=CRC\t5" + notes));
        assertEquals(reply("TMEC", "7"), router.send("AT+TMEC="));

        ShadowContentResolver.registerProviderInternal("com.samsung.sec.android", null); // no memo app
        assertEquals(reply("TMEC", "0"), router.send("AT+TMEC="));
        assertEquals(error(21), router.send("AT+TMER=1"));
    }
}
