package com.sec.android.app.dttsupport;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import phone.DataRouter;

/** The data stores over the phone's sample content: fields, items and counts of each kind. */
public class DatastoreTest extends RouterCase {

    @Test
    public void eachStoreGivesItsFieldsItemsAndCount() throws Exception {
        DataRouter.loadSampleContent(app);
        DataRouter.insert(resolver, "content://com.samsung.sec.android.clockpackage/alarm", "alarmtime", 5, "name", "Pills",
                "active", 1, "snzactive", 0, "repeattype", 127, "alarmsound", 1, "alarmtone", 0, "sbdactive", 0);
        String mail = tabs("DISPLAY_NAME", 100, "SUBJECT", 100, "MAIL_BODY", 1000);
        String[][] stores = {
            // name, fields, count, items of page 1
            {"APP", tabs("APP_NAME", 30), "1", record("DttSupport")},
            // the bookmark read starts at the second row
            {"IEB", tabs("TITLE", 50, "URL", 100), "2",
                record(tabs("News", "http://localhost/news")) + record(tabs("Mail", "http://localhost/mail"))},
            {"ARM", tabs("HOUR", 2, "MINUTES", 2, "ARMREPEAT", 10, "ARMTYPE", 30, "ARMTONE", 20, "SNOOZE", 30,
                "SMARTARM", 30, "NAME", 120), "3",
                record(tabs(7, 30, "7f", "Vibration and melody", "Default", "Enable", "Disable", "Wake up"))
                + record(tabs(18, 5, 1, "Melody", "Myfiles", "Disable", "Enable", "Gym"))
                + record(tabs(0, "05", "7f", "Vibration", "Default", "Disable", "Disable", "Pills"))},
            {"WC", tabs("CITY_NAME", 50, "COUNTRY_NAME", 50, "TIME_ZONE", 50), "2",
                record(tabs("Seoul", "Korea", "GMT+9:00")) + record(tabs("Mumbai", "India", "GMT+5:30"))},
            {"MA", tabs("ACCOUNT_NAME", 50), "2", record("kim@example.com") + record("lee@example.com")},
            {"EMIB", mail, "1", record(tabs("Kim", "Hello", "Lunch today?"))},
            {"EMOB", mail, "1", record(tabs("Kim", "Report", "Attached"))},
            {"EMSB", mail, "1", record(tabs("Kim", "Re: Hello", "Yes"))},
            {"EMDR", mail, "1", record(tabs("Kim", "Plan", "To do"))}};

        for (String[] store : stores) {
            String name = store[0];
            assertEquals(name, reply("TDSFI", store[1]), router.send("AT+TDSFI=" + name));
            assertEquals(name, reply("TDSC", store[2]), router.send("AT+TDSC=" + name));
            assertEquals(name, reply("TDSR", page(store[2], store[3])), router.send("AT+TDSR=" + name + "\t1"));
            assertEquals(name, error(21), router.send("AT+TDSR=" + name + "\t2"));
        }
        // a draft with no subject and no text yet
        DataRouter.insert(resolver, "content://com.android.email.provider/message", "mailBoxKey", 4, "displayName", "Lee");
        assertEquals(reply("TDSR", page("2", record(tabs("Kim", "Plan", "To do")), record(tabs("Lee", "", "")))),
                router.send("AT+TDSR=EMDR\t1"));

        ShadowContentResolver.registerProviderInternal("com.android.email.provider", null); // no email app
        assertEquals(reply("TDSC", "0"), router.send("AT+TDSC=EMIB"));
        assertEquals(error(21), router.send("AT+TDSR=EMIB\t1"));
    }

    @Test
    public void unknownStoreIsRefused() throws Exception {
        assertEquals(error(2002), router.send("AT+TDSFI=XYZ"));
        assertEquals(error(2002), router.send("AT+TDSR=XYZ\t1"));
    }
}
