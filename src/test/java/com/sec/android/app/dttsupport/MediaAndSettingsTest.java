package com.sec.android.app.dttsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

import phone.DataRouter;

/** Media files, playlists, user settings and app install. */
public class MediaAndSettingsTest extends RouterCase {

    /** The numbers of a reply such as +TMFCS:2<TAB>8 */
    private long[] numbers(String reply) {
        String data = reply.substring(reply.indexOf(':') + 1, reply.indexOf('\r'));
        return Arrays.stream(data.split("\t")).mapToLong(Long::parseLong).toArray();
    }

    @Test
    public void musicAndVoiceFilesAreCountedWithTheirBytes() throws Exception {
        long[] music = numbers(router.send("AT+TMFCS=ADO"));
        long[] audio = numbers(router.send("AT+TAUDC="));
        make("/mnt/sdcard/dtt-test/Music/a.mp3", new byte[3]);
        make("/mnt/sdcard/dtt-test/b.FLAC", new byte[5]);
        make("/mnt/sdcard/dtt-test/Voice/r.amr", new byte[4]);
        make("/mnt/sdcard/dtt-test/notes.txt", new byte[6]);

        assertEquals(reply("TMFCS", tabs(music[0] + 2, music[1] + 8)), router.send("AT+TMFCS=ADO"));
        assertEquals(reply("TAUDC", tabs(audio[0] + 3, audio[1])), router.send("AT+TAUDC="));
        assertEquals(error(2002), router.send("AT+TMFCS=IMG"));
    }

    @Test
    public void storageFileCountsWithAndWithoutExternalCard() throws Exception {
        Matcher without = Pattern.compile("\\+TFSC:(\\d+)\t\\1\tN/A\r\nOK\r\n").matcher(router.send("AT+TFSC="));
        assertTrue(without.matches());
        int internal = Integer.parseInt(without.group(1)) + 1;
        make("/mnt/sdcard/dtt-test/photo.jpg", new byte[1]);
        make("/mnt/extSdCard/a.txt", new byte[1]);
        make("/mnt/extSdCard/DCIM/b.jpg", new byte[1]);

        assertEquals(reply("TFSC", tabs(internal + 2, internal, 2)), router.send("AT+TFSC="));
    }

    @Test
    public void playlistsArePagedAndCounted() throws Exception {
        DataRouter.insert(resolver, "content://media/external/audio/playlists", "name", "Favourites");
        DataRouter.insert(resolver, "content://media/external/audio/playlists", "name", "Driving");

        assertEquals(reply("TMUPR", page("2", record("Favourites"), record("Driving"))), router.send("AT+TMUPR=1"));
        assertEquals(error(21), router.send("AT+TMUPR=2"));
        assertEquals(2, numbers(router.send("AT+TAUDC="))[1]);
    }

    @Test
    public void userSettingsAnswerInOrder() throws Exception {
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, 120);
        Settings.System.putInt(resolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000);

        assertEquals(reply("TCFGR", tabs(Locale.getDefault().toLanguageTag(), TimeZone.getDefault().getID(), 120, 30000, "N/A")),
                router.send("AT+TCFGR="));
    }

    @Test
    public void appsAreInstalledFromBothCards() throws Exception {
        ByteArrayOutputStream apk = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(apk)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
        }
        assertEquals(error(2000), router.send("AT+TETCIA="));

        make("/mnt/sdcard/Apps/one.apk", apk.toByteArray());
        make("/mnt/sdcard/Apps/two.apk", apk.toByteArray());
        assertEquals("+TETCIA:OK\r\n", router.send("AT+TETCIA="));

        make("/mnt/extSdCard/Apps/damaged.apk", "not a zip".getBytes());
        assertEquals(error(2042), router.send("AT+TETCIA="));
    }
}
