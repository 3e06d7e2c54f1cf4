/*
 * Checks app settings sync: JSON goes through GenericAppSettingsParser for event E1 while a server
 * serves four icon files from a temporary folder. The tests read AppSettings and EntityOptions
 * back. An item with Type 1 is expected in AppSettings, and one with Type 2 in EntityOptions with
 * EntityType SESN. Each image is expected as a local path in the event's SessionIcons folder plus
 * its bytes in a blob, with a _Deselect copy for the off image.
 */
package ws.e2m.main.parser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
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
public class GenericAppSettingsParserTest {
    @Rule
    public TemporaryFolder cmsFolder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final DataBaseHandler handler = new DataBaseHandler(context);
    private CmsServer cms;
    private String iconDir;

    @Before
    public void startCms() throws Exception {
        cms = new CmsServer(cmsFolder.getRoot());
        // Creates the E1 folder if needed; downloads for event E1 are expected to land here.
        iconDir = UtilClass.getInstance().setSessionIconsDirPath("E1", context);
        // Each file's content names it, so a blob cast to text shows which file was fetched.
        for (String name : new String[] {"s.png", "s_Deselect.png", "o.png", "o_Deselect.png"}) {
            Files.write(new File(cmsFolder.getRoot(), name).toPath(), ("icon " + name).getBytes());
        }
    }

    @After
    public void stopCms() throws Exception {
        cms.close();
        handler.close();
    }

    @Test
    public void syncStoresSettingsAndSessionOptionsWithTheirIcons() throws Exception {
        parse("{'DataType':'APPSETTINGS','Data':["
                + "{'EventID':'E1','EntityID':'1','Type':'1','ID':'S1','Name':'Agenda','ImageURL':'s.png'},"
                + "{'EventID':'E1','EntityID':'2','Type':'2','ID':'O1','OptionCode':'1','ImageURL':'o.png'}]}");

        // CAST AS TEXT turns the stored bytes back into text, so each blob can be compared inside
        // one string.
        assertEquals("Agenda|" + iconDir + "/s.png|icon s.png|" + iconDir + "/s_Deselect.png|icon s_Deselect.png",
                query("SELECT Name||'|'||ImageURL||'|'||CAST(ImageBlob AS TEXT)||'|'||OffsetImageURL||'|'||"
                        + "CAST(OffsetImageBlob AS TEXT) FROM AppSettings WHERE EventID='E1' AND ID='S1'"));
        assertEquals("SESN|" + iconDir + "/o.png|icon o.png|" + iconDir + "/o_Deselect.png|icon o_Deselect.png",
                query("SELECT EntityType||'|'||ImageURI||'|'||CAST(EntityIconBlob AS TEXT)||'|'||ImageURIOff||'|'||"
                        + "CAST(EntityIconBlobOff AS TEXT) FROM EntityOptions WHERE EventID='E1' AND ID='O1'"));
        assertArrayEquals("icon o.png".getBytes(), Files.readAllBytes(new File(iconDir, "o.png").toPath()));
    }

    @Test
    public void singleObjectIsStoredLikeAnArrayItem() throws Exception {
        // Data given as one object instead of an array should still give one row.
        parse("{'Data':{'EventID':'E1','EntityID':'1','Type':'3','ID':'S2','Name':'Maps'}}");

        assertEquals("Maps", query("SELECT Name FROM AppSettings WHERE EventID='E1' AND ID='S2'"));
    }

    @Test
    public void itemWithBlankEntityIdOrTypeIsDropped() throws Exception {
        // A, B and C have an EntityID that is blank, a Type that is a JSON null, or no EntityID at
        // all; only D is expected to be stored.
        parse("{'Data':[{'EventID':'E1','EntityID':' ','Type':'1','ID':'A'},{'EventID':'E1','EntityID':'1','Type':null,'ID':'B'},"
                + "{'EventID':'E1','Type':'1','ID':'C'},{'EventID':'E1','EntityID':'1','Type':'1','ID':'D'}]}");

        assertEquals("D", query("SELECT group_concat(ID) FROM AppSettings"));
    }

    @Test
    public void deselectIconOnlyForSomeOptionCodesButAnyAppSetting() throws Exception {
        // OptionCode 11 is expected to get a deselect icon and OptionCode 2 not, while the app
        // setting gets one despite its OptionCode 2.
        parse("{'Data':[{'EventID':'E1','EntityID':'2','Type':'2','ID':'O11','OptionCode':'11','ImageURL':'o.png'},"
                + "{'EventID':'E1','EntityID':'2','Type':'2','ID':'O2','OptionCode':'2','ImageURL':'o.png'},"
                + "{'EventID':'E1','EntityID':'1','Type':'1','ID':'S2','OptionCode':'2','ImageURL':'s.png'}]}");

        assertEquals("icon o_Deselect.png", query("SELECT CAST(EntityIconBlobOff AS TEXT) FROM EntityOptions WHERE ID='O11'"));
        assertEquals("0", query("SELECT count(*) FROM EntityOptions WHERE ID='O2' AND (ImageURIOff IS NOT NULL OR EntityIconBlobOff IS NOT NULL)"));
        assertEquals("icon s_Deselect.png", query("SELECT CAST(OffsetImageBlob AS TEXT) FROM AppSettings WHERE ID='S2'"));
    }

    @Test
    public void iconMissingOnTheServerLeavesNullPathAndBlob() throws Exception {
        // img/missing.png is not served, so the 404 should leave path and blob NULL and no file on
        // disk.
        parse("{'Data':{'EventID':'E1','EntityID':'1','Type':'1','ID':'S3','ImageURL':'img/missing.png'}}");

        assertNull(query("SELECT ImageURL FROM AppSettings WHERE ID='S3'"));
        assertNull(query("SELECT ImageBlob FROM AppSettings WHERE ID='S3'"));
        assertEquals(false, new File(iconDir, "missing.png").exists());
    }

    private void parse(String json) throws Exception {
        // The event is always E1, matching iconDir.
        new GenericAppSettingsParser().doParseAppSettings(handler, new JSONObject(json), "E1", context);
    }

    private String query(String sql) {
        return DatabaseUtils.stringForQuery(handler.getReadableDatabase(), sql, null);
    }
}
