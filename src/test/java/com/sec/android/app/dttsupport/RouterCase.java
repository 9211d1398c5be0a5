package com.sec.android.app.dttsupport;

import android.app.Application;
import android.content.ContentResolver;

import com.sec.android.app.dttsupport.util.CRC16;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.DataRouter;

/**
 * Each test starts the program as the phone does, through the data router stand-in, with empty
 * providers, and talks to it over the socket. Files that a test makes are removed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RouterCase {

    protected static final String WRITTEN = "\r\nOK\r\n";

    protected Application app;
    protected ContentResolver resolver;
    protected DataRouter router;
    private final Deque<Path> made = new ArrayDeque<>();

    @Before
    public void startProgram() throws IOException {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        router = DataRouter.start();
    }

    @After
    public void stopProgram() throws IOException {
        router.close();
        while (!made.isEmpty()) {
            Files.deleteIfExists(made.pop());
        }
    }

    /** A read reply's data: the CRC of the rest, TAB, then the count and records. */
    protected static String page(String... countAndRecords) {
        String rest = String.join("", countAndRecords);
        return Integer.toHexString(new CRC16().crc16CCITT(rest.getBytes())) + "\t" + rest;
    }

    /** TAB, size, TAB, fields: the size is the byte length of the fields and the TABs between them. */
    protected static String record(String fields) {
        return "\t" + fields.getBytes().length + "\t" + fields;
    }

    protected static String reply(String name, String data) {
        return "+" + name + ":" + data + "\r\nOK\r\n";
    }

    protected static String error(int code) {
        return "+CME ERROR:" + code + "\r\n";
    }

    protected static String tabs(Object... fields) {
        return Arrays.stream(fields).map(String::valueOf).collect(Collectors.joining("\t"));
    }

    /** Writes a file, making the folders it needs; all are removed after the test. */
    protected Path make(String path, byte[] content) throws IOException {
        Path file = Paths.get(path);
        makeFolders(file.getParent());
        Files.write(file, content);
        made.push(file);
        return file;
    }

    protected void makeFolders(Path folder) throws IOException {
        if (folder != null && !Files.exists(folder)) {
            makeFolders(folder.getParent());
            Files.createDirectory(folder);
            made.push(folder);
        }
    }

    /** Removes this file after the test, before the folders made for it. */
    protected void removeAfter(Path file) {
        made.push(file);
    }
}
