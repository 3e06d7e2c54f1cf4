/*
 * Checks menu group sync end to end. Each test serves a fresh temporary folder over HTTPS, feeds
 * JSON through Gson into MenuGroups.doParseMenuGroup for one event, then reads the MenuGroup and
 * LastUpdate tables and the icon files back. The JSON uses single quotes, which Gson's lenient
 * reading accepts.
 */
package ws.e2m.main.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ws.e2m.main.CmsServer;
import ws.e2m.main.database.DataBaseHandler;
import ws.e2m.main.util.UtilClass;

@RunWith(RobolectricTestRunner.class)
public class MenuGroupsTest {
    @Rule
    public TemporaryFolder cmsFolder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataBaseHandler handler = new DataBaseHandler(context);
    private CmsServer cms;

    @Before
    public void startCms() throws Exception {
        cms = new CmsServer(cmsFolder.getRoot());
    }

    @After
    public void stopCms() throws Exception {
        // Closing the server clears the HTTPS proxy properties, so a later test does not send
        // requests to a stopped server.
        cms.close();
        handler.close();
    }

    @Test
    public void syncStoresGroupsWithTheirIconsAndDate() throws Exception {
        // Served at path img/menu/a.png; the icon is expected under the MenuGroupIcons folder by
        // its last segment, a.png.
        File served = new File(cmsFolder.getRoot(), "img/menu/a.png");
        served.getParentFile().mkdirs();
        Files.write(served.toPath(), "icon-a".getBytes());

        sync("E1", "{'DataType':'MENUGROUPS','LastModifiedDate':'2026-01-02T03:04:05','Data':"
                + "[{'ID':'1','EventID':'E1','Name':'Food','ImageURL':'img/menu/a.png','HomeMenuDisplayOrder':3}]}");

        File icon = new File(UtilClass.getInstance().setMenuGroupIconsDirPath(context), "a.png");
        assertEquals("icon-a", new String(Files.readAllBytes(icon.toPath())));
        assertEquals("Food|3|" + icon.getAbsolutePath(), query("SELECT Name||'|'||HomeMenuDisplayOrder||'|'||MenuGroupIconLocalPath"
                + " FROM MenuGroup WHERE EventID='E1' AND ID='1'"));
        assertEquals("2026-01-02T03:04:05", query("SELECT LastUpdateTime FROM LastUpdate WHERE DataType='MENUGROUPS' AND EventID='E1'"));
    }

    @Test
    public void deleteTouchesOnlyTheListedIdsOfThatEvent() {
        sync("E1", "{'Data':[{'ID':'1','EventID':'E1'},{'ID':'2','EventID':'E1'},{'ID':'3','EventID':'E1'}]}");
        sync("E2", "{'Data':[{'ID':'1','EventID':'E2'}]}");

        // The list has spaces and a trailing comma. Only E1's IDs 1 and 3 may go, leaving E1 2 and
        // also E2's ID 1, which shares an ID but not the event.
        sync("E1", "{'Deleted':'1, 3,'}");

        assertEquals("E1 2,E2 1", query("SELECT group_concat(EventID||' '||ID) FROM (SELECT * FROM MenuGroup ORDER BY EventID, ID)"));
    }

    @Test
    public void blankOrServerEmptyDateIsNotRecorded() {
        // Neither the server's empty date nor a blank string may create a LastUpdate row.
        sync("E1", "{'LastModifiedDate':'0001-01-01T00:00:00'}");
        sync("E2", "{'LastModifiedDate':' '}");

        assertEquals("0", query("SELECT count(*) FROM LastUpdate"));
    }

    @Test
    public void iconAlreadyOnDiskIsNotFetchedAgain() throws Exception {
        File served = new File(cmsFolder.getRoot(), "b.png");
        // The served copy differs from the local one, so reading old proves no download happened.
        Files.write(served.toPath(), "new".getBytes());
        File icon = new File(UtilClass.getInstance().setMenuGroupIconsDirPath(context), "b.png");
        Files.write(icon.toPath(), "old".getBytes());

        sync("E1", "{'Data':[{'ID':'1','EventID':'E1','ImageURL':'b.png'}]}");

        assertEquals("old", new String(Files.readAllBytes(icon.toPath())));
        assertEquals(icon.getAbsolutePath(), query("SELECT MenuGroupIconLocalPath FROM MenuGroup"));
    }

    @Test
    public void zeroOrderBecomesLastOnlyForGroupsWithAnImage() {
        // Group 1 has an image and order 0, so it should become 999999. Group 2 has no image and
        // keeps 0, and group 3's order 5 stays. Group 1's image is not served, so its path stays
        // null.
        sync("E1", "{'Data':[{'ID':'1','EventID':'E1','ImageURL':'img/none.png','HomeMenuDisplayOrder':0},"
                + "{'ID':'2','EventID':'E1','HomeMenuDisplayOrder':0},"
                + "{'ID':'3','EventID':'E1','ImageURL':'img/none.png','HomeMenuDisplayOrder':5}]}");

        assertEquals("999999,0,5", query("SELECT group_concat(HomeMenuDisplayOrder) FROM (SELECT * FROM MenuGroup ORDER BY ID)"));
        assertNull(query("SELECT MenuGroupIconLocalPath FROM MenuGroup WHERE ID='1'"));
    }

    private void sync(String eventId, String json) {
        new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, MenuGroups.class)
                .doParseMenuGroup(handler, eventId, context);
    }

    private String query(String sql) {
        // stringForQuery returns the first column of the first row. Aggregates always give one
        // row, and a NULL column comes back as null, which the asserts rely on.
        return DatabaseUtils.stringForQuery(handler.getReadableDatabase(), sql, null);
    }
}
