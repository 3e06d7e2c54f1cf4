/*
 * Drives the parsers from the command line. The system property event names the event, cms a
 * folder to serve icons from, menuGroups and appSettings comma-separated JSON files, and key a key
 * to save. Menu group files go through Gson into MenuGroups.doParseMenuGroup and app settings
 * files through GenericAppSettingsParser, both into one DataBaseHandler. Afterwards it prints
 * every row of the four tables, every file under the app's files folder and the saved key.
 */
package ws.e2m.main;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.e2m.main.database.DataBaseHandler;
import ws.e2m.main.models.MenuGroups;
import ws.e2m.main.parser.GenericAppSettingsParser;
import ws.e2m.main.util.EncryptionDecryptionPrefManager;

/**
 * Runs the three jobs the way the app calls them, on the input given on the command line (see the
 * README), then prints what was stored. A property that is left out skips its part.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncExample {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String eventId = System.getProperty("event");
        String cmsFolder = System.getProperty("cms");
        // Started before any parsing, because it points the JVM's HTTPS proxy at itself so icon
        // downloads are answered from that folder.
        CmsServer cms = cmsFolder == null ? null : new CmsServer(new File(cmsFolder));
        DataBaseHandler handler = new DataBaseHandler(context);

        // Files are parsed in the order listed; a later file's row with the same event and ID
        // replaces an earlier one.
        for (String file : files("menuGroups")) {
            new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(read(file), MenuGroups.class).doParseMenuGroup(handler, eventId, context);
        }
        for (String file : files("appSettings")) {
            new GenericAppSettingsParser().doParseAppSettings(handler, new JSONObject(read(file)), eventId, context);
        }
        String key = System.getProperty("key");
        if (key != null) {
            new EncryptionDecryptionPrefManager(context).saveEncryptionDecryptionKey(key);
        }

        SQLiteDatabase db = handler.getReadableDatabase();
        for (String table : new String[] {"MenuGroup", "AppSettings", "EntityOptions", "LastUpdate"}) {
            try (Cursor cursor = db.rawQuery("SELECT * FROM " + table, null)) {
                while (cursor.moveToNext()) {
                    StringBuilder row = new StringBuilder(table + ":");
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // Blobs print as their size, so a six-byte icon shows as ImageBlob=6
                        // bytes. A NULL column has type NULL and prints as null.
                        row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getType(i) == Cursor.FIELD_TYPE_BLOB
                                ? cursor.getBlob(i).length + " bytes" : cursor.getString(i));
                    }
                    System.out.println(row);
                }
            }
        }
        Path filesDir = context.getFilesDir().toPath();
        try (Stream<Path> icons = Files.walk(filesDir)) {
            icons.filter(Files::isRegularFile).forEach(icon -> System.out.println("icon: " + filesDir.relativize(icon)));
        }
        if (key != null) {
            System.out.println("key: " + new EncryptionDecryptionPrefManager(context).getKey());
        }
        // The handler is closed only after all output. Closing the server afterwards clears the
        // proxy properties it set.
        handler.close();
        if (cms != null) {
            cms.close();
        }
    }

    private static String[] files(String property) {
        String value = System.getProperty(property);
        // Splits without trimming, so 'a.json, b.json' yields ' b.json' with a leading space.
        return value == null ? new String[0] : value.split(",");
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get(file)), "UTF-8");
    }
}
