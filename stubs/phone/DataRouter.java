/*
 * Stand-in for the phone's data router, the part that links the PC test tool to this app. It also
 * does the host's part of the start: it registers the provider stand-in (PhoneProvider), loads the
 * phone's sample content, listens on localhost:7654, broadcasts DTT_SERVICE_ACTION with
 * COMMAND=0000 and runs the service that the receiver starts, and broadcasts it again to the running
 * service when the PC tool reconnects. It then plays the PC tool: it sends
 * each line of the file named by -Ddtt.commands (stubs/phone/commands.txt by default) as one
 * command and prints the reply. A field written CRC is filled with the CRC-16 of the data after it.
 *
 *   mvn -q test -Dtest=DataRouter -Ddtt.commands=stubs/phone/commands.txt
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Looper;

import dalvik.system.CloseGuard;

import com.sec.android.app.dttsupport.dttcommandaction.DttActionService;
import com.sec.android.app.dttsupport.util.CRC16;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class DataRouter {

    public static final int PORT = 7654;
    public static final String STOP = "\u00a0\u0000\u0003";

    private ServerSocket server;
    private ServiceController<DttActionService> service;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    @Test
    public void run() throws Exception {
        DataRouter router = start();
        loadSampleContent(RuntimeEnvironment.getApplication());
        // the phone's storage: a picture to attach to an MMS, and the telephony provider's parts folder
        Files.createDirectories(Paths.get(PhoneProvider.PARTS_FOLDER));
        Path picture = Paths.get("/mnt/sdcard/DCIM/photo.jpg");
        if (!Files.exists(picture)) {
            Files.createDirectories(picture.getParent());
            Files.write(picture, new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        for (String command : Files.readAllLines(Paths.get(System.getProperty("dtt.commands", "stubs/phone/commands.txt")))) {
            if (!command.isEmpty()) {
                System.out.println("> " + command);
                if (router.send(command).endsWith(STOP)) {
                    break;
                }
            }
        }
        router.close();
    }

    /**
     * Registers the provider stand-in, listens, broadcasts the start and runs the service that
     * the receiver asked for; returns once the service is connected.
     */
    public static DataRouter start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        CloseGuard.setEnabled(false); // the app leaves its cursors to the collector; keep its warnings out of the replies
        ProviderInfo info = new ProviderInfo();
        info.authority = String.join(";", PhoneProvider.AUTHORITIES);
        Robolectric.buildContentProvider(PhoneProvider.class).create(info);

        DataRouter router = new DataRouter();
        router.server = new ServerSocket();
        router.server.setReuseAddress(true);
        router.server.setSoTimeout(10000);
        router.server.bind(new InetSocketAddress(InetAddress.getByName("localhost"), PORT));

        Intent started = broadcastStart(app);
        if (started == null) {
            router.close();
            throw new IllegalStateException("the broadcast started no service");
        }
        router.service = Robolectric.buildService(DttActionService.class, started).create().startCommand(0, 1);

        try {
            router.socket = router.server.accept();
        } catch (IOException e) {
            router.close();
            throw e;
        }
        router.useConnection();
        return router;
    }

    /** The data router's start broadcast; returns the service start that the receiver asked for. */
    private static Intent broadcastStart(Application app) {
        app.sendBroadcast(new Intent("DTT_SERVICE_ACTION").putExtra("COMMAND", "0000"));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    private void useConnection() throws IOException {
        socket.setSoTimeout(60000);
        in = socket.getInputStream();
        out = socket.getOutputStream();
    }

    /**
     * Drops the connection, as the PC tool does when it goes, then broadcasts the start again; the
     * service that is still running gets it. Waits up to ten seconds for the service to connect.
     */
    public void reconnect() throws IOException {
        socket.close();
        Application app = RuntimeEnvironment.getApplication();
        server.setSoTimeout(500);
        for (int tries = 1; ; tries++) {
            service.withIntent(broadcastStart(app)).startCommand(0, tries + 1);
            try {
                socket = server.accept();
                break;
            } catch (SocketTimeoutException e) {
                if (tries == 20) {
                    throw e;
                }
            }
        }
        useConnection();
    }

    /** What the phone holds before the PC tool comes: a calendar, groups, stores, playlists, accounts. */
    public static void loadSampleContent(Application app) {
        ContentResolver resolver = app.getContentResolver();
        insert(resolver, "content://com.android.calendar/calendars", "name", "My calendar", "visible", 1);
        insert(resolver, "content://com.android.contacts/groups", "title", "Family");
        insert(resolver, "content://com.android.contacts/groups", "title", "Friends");
        String bookmarks = "content://com.android.browser/bookmarks";
        insert(resolver, bookmarks, "title", "Home", "url", "http://localhost/");
        insert(resolver, bookmarks, "title", "News", "url", "http://localhost/news");
        insert(resolver, bookmarks, "title", "Mail", "url", "http://localhost/mail");
        String alarms = "content://com.samsung.sec.android.clockpackage/alarm";
        insert(resolver, alarms, "alarmtime", 730, "name", "Wake up", "active", 1, "snzactive", 1,
                "repeattype", 127, "alarmsound", 2, "alarmtone", 0, "sbdactive", 0);
        insert(resolver, alarms, "alarmtime", 0, "hour", 18, "minutes", 5, "name", "Gym", "active", 0,
                "snzactive", 0, "repeattype", 1, "alarmsound", 0, "alarmtone", 1, "sbdactive", 1);
        String clocks = "content://com.sec.android.provider.stri_s1_worldclock/HOMEZONE";
        insert(resolver, clocks, "city", "Seoul/Korea", "gmt", "GMT+09:00");
        insert(resolver, clocks, "city", "Mumbai/India", "gmt", "GMT+05:30");
        String[][] boxes = {{"INBOX", "Hello", "Lunch today?"}, {"Outbox", "Report", "Attached"},
            {"Sent", "Re: Hello", "Yes"}, {"Drafts", "Plan", "To do"}};
        for (String[] box : boxes) {
            Uri mailbox = insert(resolver, "content://com.android.email.provider/mailbox", "displayName", box[0], "messageCount", 1);
            insert(resolver, "content://com.android.email.provider/message", "mailBoxKey", mailbox.getLastPathSegment(),
                    "displayName", "Kim", "subject", box[1], "snippet", box[2]);
        }
        insert(resolver, "content://media/external/audio/playlists", "name", "Favourites");
        insert(resolver, "content://media/external/audio/playlists", "name", "Driving");
        AccountManager accounts = AccountManager.get(app);
        accounts.addAccountExplicitly(new Account("kim@example.com", "com.android.email"), null, null);
        accounts.addAccountExplicitly(new Account("lee@example.com", "com.android.email"), null, null);
    }

    /** Inserts one row of column, value pairs. */
    public static Uri insert(ContentResolver resolver, String uri, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return resolver.insert(Uri.parse(uri), values);
    }

    /**
     * Sends one command, its CRC field filled in, and returns its whole reply (ISO-8859-1, one
     * char a byte), printing it as it comes. Keep-alives (#AND#) come before the end of a reply:
     * OK, a +CME ERROR or the stop bytes.
     */
    public String send(String command) throws IOException {
        int data = command.indexOf('=') + 1;
        if (data > 0 && command.startsWith("CRC\t", data)) {
            String covered = command.substring(data + 4);
            command = command.substring(0, data) + Integer.toHexString(new CRC16().crc16CCITT(covered.getBytes())) + "\t" + covered;
        }
        out.write((command + "\r").getBytes());
        out.flush();

        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        String text = "";
        while (!(text.endsWith("OK\r\n") || text.matches("(?s).*\\+CME ERROR:\\d+\r\n") || text.endsWith(STOP))) {
            int n = in.read(buffer);
            if (n < 0) {
                throw new EOFException("the phone closed the connection after " + reply.size() + " bytes of reply");
            }
            reply.write(buffer, 0, n);
            String chunk = new String(buffer, 0, n, StandardCharsets.ISO_8859_1);
            System.out.print(chunk.replace("\r", "<CR>").replace("\n", "<LF>\n").replace("\t", "<TAB>").replace(STOP, "<A0 00 03>\n"));
            text = reply.toString(StandardCharsets.ISO_8859_1);
        }
        System.out.flush();
        return text;
    }

    /** true once the service has closed its side. */
    public boolean closedByPhone() throws IOException {
        return in.read() < 0;
    }

    public void close() throws IOException {
        if (socket != null) {
            socket.close();
        }
        server.close();
    }
}
