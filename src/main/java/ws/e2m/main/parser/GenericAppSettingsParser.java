/*
 * Reads an app settings payload whose "Data" key holds either an array or a single object. It
 * sorts entries into EntityOptions, where EntityID and Type are both "2", or AppSettings, which
 * takes every other entry with both keys non-blank, and writes each non-empty list through the
 * database handler. Array entries are built in parallel on a fixed thread pool, and the calling
 * thread waits for all of them before writing. Both builders read the eventId and context fields
 * set at the start of doParseAppSettings. They fetch icon bytes, keep a local icon file and, for
 * some entries, a second "_Deselect" variant.
 */
package ws.e2m.main.parser;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import ws.e2m.main.database.DataBaseHandler;
import ws.e2m.main.models.AppSettings;
import ws.e2m.main.models.EntityOptions;
import ws.e2m.main.networkhandler.HttpManager;
import ws.e2m.main.util.UtilClass;

public class GenericAppSettingsParser {

  /**  AppSettings*/
    private List<AppSettings> appSettingsList;
    /**
     * Read by both builders to choose the icon directory, so it must be set before any entry is
     * parsed.
     */
    private String eventId;
    private String lastModifiedDate;
    private String deleted;
    Context context;

    /**
     * Replaced on each doParseAppSettings call that finds "Data", so it holds only the session
     * options from the latest payload.
     */
    public  ArrayList<EntityOptions> sessionentityList;

    /**
     * The method returns only after every entry has been built, downloads included, and both lists
     * have been passed to the database handler.
     */
    public void doParseAppSettings(final DataBaseHandler mDataBaseHandler, JSONObject dataObject, final String eventId, Context context) {
        this.eventId=eventId;
        this.context=context;

            JSONArray listObj = dataObject.optJSONArray("Data");
            if (listObj != null) {

                // Lists are rebuilt per call and pre-sized to the array length. Entries missing
                // EntityID or Type are dropped and never reach either list.
                appSettingsList = new ArrayList<>(listObj.length());
                sessionentityList = new ArrayList<>(listObj.length());

                // A new pool is created for each call, with one thread per available processor.
                ExecutorService executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());

                for (int i = 0; i < listObj.length(); ++i) {

                    // The anonymous Runnable can only capture a final copy of the loop counter.
                    final int index = i;

                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // optJSONObject returns null for non-object elements, so such elements
                            // are skipped without error.
                            JSONObject objJSON = listObj.optJSONObject(index);
                            if (objJSON != null) {

                                String entityId = objJSON.optString("EntityID");
                                String type = objJSON.optString("Type");

                                if ((!UtilClass.isNullOrBlank(entityId)) &&
                                        (!UtilClass.isNullOrBlank(type))
                                ) {

                                    // The comparison is on strings, so "02" is not taken as a
                                    // session option and goes to the AppSettings list.
                                    if (entityId.equalsIgnoreCase("2") && type.equalsIgnoreCase("2")) {

                                        EntityOptions mEntityOptions = getEntityOptions(objJSON);
                                        // Lists are shared between worker threads
                                        synchronized (sessionentityList) {
                                            sessionentityList.add(mEntityOptions);
                                        }
                                    } else {

                                        AppSettings mAppSettings = getAppSettings(objJSON);
                                        // Threads finish in any order, so list order can differ
                                        // from the order in the JSON array.
                                        synchronized (appSettingsList) {
                                            appSettingsList.add(mAppSettings);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }

                // shutdown lets queued tasks finish without taking new ones, and the loop spins
                // until the last task ends, so both lists are complete before the database writes.
                executor.shutdown();
                while (!executor.isTerminated()) {
                    // Do nothing
                }

            // An empty list skips the database call entirely.
            if (appSettingsList != null && !appSettingsList.isEmpty()) {
                mDataBaseHandler.insertorupdateAppSettings(appSettingsList);
            }
            if (sessionentityList != null && !sessionentityList.isEmpty()) {
                mDataBaseHandler.insertorupdateEntityOptions(sessionentityList);
            }
            } else {

                // A single object is parsed on the calling thread, so no synchronization is needed
                // here.
                JSONObject objJSON = dataObject.optJSONObject("Data");
                if (objJSON != null) {

                    appSettingsList = new ArrayList<>(1);
                    sessionentityList = new ArrayList<>(1);

                    String entityId = objJSON.optString("EntityID");
                    String type = objJSON.optString("Type");

                    if ((!UtilClass.isNullOrBlank(entityId)) &&
                            (!UtilClass.isNullOrBlank(type))
                    ) {

                        if (entityId.equalsIgnoreCase("2") && type.equalsIgnoreCase("2")) {

                            EntityOptions mEntityOptions = getEntityOptions(objJSON);
                            sessionentityList.add(mEntityOptions);
                        } else {

                            AppSettings mAppSettings = getAppSettings(objJSON);
                            appSettingsList.add(mAppSettings);
                        }
                    }


                if (appSettingsList != null && !appSettingsList.isEmpty()) {
                    mDataBaseHandler.insertorupdateAppSettings(appSettingsList);
                }
                if (sessionentityList != null && !sessionentityList.isEmpty()) {
                    mDataBaseHandler.insertorupdateEntityOptions(sessionentityList);
                }
            }
        }
    }



    // Fetching EntityOptions Object
    private EntityOptions getEntityOptions(JSONObject entityOptionsObject) {
        // Each field is copied only when non-blank, so absent keys leave the EntityOptions
        // defaults in place.
        EntityOptions mEntityOptions = new EntityOptions();


        String eventID= entityOptionsObject.optString("EventID");
        if (!UtilClass.isNullOrBlank(eventID))
        {
            mEntityOptions.eventID=eventID;
        }

        String ID= entityOptionsObject.optString("ID");
        if (!UtilClass.isNullOrBlank(ID))
        {
            mEntityOptions.ID=ID;
        }

        String Name= entityOptionsObject.optString("Name");
        if (!UtilClass.isNullOrBlank(Name))
        {
            mEntityOptions.Name=Name;
        }

        String ParentID= entityOptionsObject.optString("ParentID");
        if (!UtilClass.isNullOrBlank(ParentID))
        {
            mEntityOptions.ParentID=ParentID;
        }

        String Description= entityOptionsObject.optString("Description");
        if (!UtilClass.isNullOrBlank(Description))
        {
            mEntityOptions.Description=Description;
        }

        String DisplayOrder= entityOptionsObject.optString("DisplayOrder");
        if (!UtilClass.isNullOrBlank(DisplayOrder))
        {
            mEntityOptions.DisplayOrder=DisplayOrder;
        }

        // The EntityID value itself is not stored; any non-blank value only marks the entry with
        // EntityType "SESN".
        String EntityID= entityOptionsObject.optString("EntityID");
        if (!UtilClass.isNullOrBlank(EntityID))
        {
            mEntityOptions.EntityType="SESN";
        }
        String ImageURL= entityOptionsObject.optString("ImageURL");
        if (!UtilClass.isNullOrBlank(ImageURL))
        {
            mEntityOptions.ImageURI=ImageURL;
        }

        String IsActive= entityOptionsObject.optString("IsActive");
        if (!UtilClass.isNullOrBlank(IsActive))
        {
            mEntityOptions.IsActive=IsActive;
        }
        String OptionCode= entityOptionsObject.optString("OptionCode");
        if (!UtilClass.isNullOrBlank(OptionCode))
        {
            mEntityOptions.OptionCode=OptionCode;
        }

        String OptionType= entityOptionsObject.optString("OptionType");
        if (!UtilClass.isNullOrBlank(OptionType))
        {
            mEntityOptions.OptionType=OptionType;
        }
        String OffsetName= entityOptionsObject.optString("OffsetName");
        if (!UtilClass.isNullOrBlank(OffsetName))
        {
            // The OffsetName key is stored in NameOff.
            mEntityOptions.NameOff=OffsetName;
        }

        if (!UtilClass.isNullOrBlank(mEntityOptions.ImageURI))
        {
            // The icon name is the last path segment of the relative URL: "icons/s1.png" gives
            // "s1.png".
            String iconName= mEntityOptions.ImageURI.substring(mEntityOptions.ImageURI.lastIndexOf('/') + 1);
            final String svrPath=  mEntityOptions.ImageURI;
            String iconPath = UtilClass.getInstance().setSessionIconsDirPath(eventId,context);
            File file = new File(iconPath, iconName);
            HttpManager httpManager = new HttpManager();
            // Icon bytes are fetched whether or not the file already exists locally; only the file
            // download below depends on that check.
            mEntityOptions.EntityIconBlob = httpManager.getByteArray("https://cms.example/" +svrPath);

            if (!file.exists()) {
                String localIconPath = httpManager.downloadFromUrl("https://cms.example/" + svrPath, iconPath, iconName.trim());
                // From here on ImageURI holds a local file path instead of the server-relative URL
                // that was read.
                mEntityOptions.ImageURI=localIconPath;
            } else {
                mEntityOptions.ImageURI=file.getAbsolutePath();
            }
            // Only option codes 1, 8, 9, 10 and 11 also get the deselected icon variant.
            if (mEntityOptions.OptionCode.equalsIgnoreCase("1") ||
                    mEntityOptions.OptionCode.equalsIgnoreCase("8") ||
                    mEntityOptions.OptionCode.equalsIgnoreCase("9") ||
                    mEntityOptions.OptionCode.equalsIgnoreCase("10") ||
                    mEntityOptions.OptionCode.equalsIgnoreCase("11")) {

                String nameOff = null;
                String urlOff = null;

                // Download for offset image
                int lastDotPos = iconName.lastIndexOf(".");
                if (lastDotPos > -1) {
                    // "_Deselect" goes before the extension: "s1.png" becomes "s1_Deselect.png". A
                    // name without a dot gets no variant.
                    nameOff = iconName.substring(0, lastDotPos) + "_Deselect" + iconName.substring(lastDotPos);
                }

                if (nameOff != null) {

                    File offFile = new File(iconPath, nameOff);

                    int svrPathLastDotPos = svrPath.lastIndexOf(".");
                    if (svrPathLastDotPos > -1) {
                        // iconName holds a dot, so the last dot of svrPath lies in that same final
                        // segment: "icons/s1.png" becomes "icons/s1_Deselect.png".
                        urlOff = svrPath.substring(0, svrPathLastDotPos)
                                + "_Deselect" + svrPath.substring(svrPathLastDotPos);
                    }

                    // As for the main icon, the variant's bytes are fetched even when its local
                    // file already exists.
                    mEntityOptions.EntityIconBlobOff = httpManager.getByteArray("https://cms.example/" +urlOff);

                    if (!offFile.exists()) {

                        if (urlOff != null) {
                            String localOffIconPath = httpManager.downloadFromUrl("https://cms.example/" +urlOff, iconPath, nameOff.trim());
                            mEntityOptions.ImageURIOff = localOffIconPath;
                        }

                    } else {
                        // An existing variant file is reused, and its absolute path is stored in
                        // ImageURIOff.
                        mEntityOptions.ImageURIOff = offFile.getAbsolutePath();
                    }
                }
            }

        }


        return mEntityOptions;
    }

    // Fetching AppSettings Object
    private AppSettings getAppSettings(JSONObject appSettingsObject) {
        // Follows the same copy-if-non-blank pattern as getEntityOptions. Here, though, every
        // entry with an image gets the "_Deselect" variant, whatever its option code.
        AppSettings mAppSettings = new AppSettings();

        String eventID= appSettingsObject.optString("EventID");
        if (!UtilClass.isNullOrBlank(eventID))
        {
            mAppSettings.eventId =eventID;
        }
        String entityID= appSettingsObject.optString("EntityID");
        if (!UtilClass.isNullOrBlank(entityID))
        {
            mAppSettings.entityId =entityID;
        }
        String entityName= appSettingsObject.optString("EntityName");
        if (!UtilClass.isNullOrBlank(entityName))
        {
            mAppSettings.entityName=entityName;
        }
        String ID= appSettingsObject.optString("ID");
        if (!UtilClass.isNullOrBlank(ID))
        {
            mAppSettings.Id=ID;
        }

        String Type= appSettingsObject.optString("Type");
        if (!UtilClass.isNullOrBlank(Type))
        {
            mAppSettings.type=Type;
        }
        String OptionCode= appSettingsObject.optString("OptionCode");
        if (!UtilClass.isNullOrBlank(OptionCode))
        {
            mAppSettings.optionCode=OptionCode;
        }

        String IsActive= appSettingsObject.optString("IsActive");
        if (!UtilClass.isNullOrBlank(IsActive))
        {
            mAppSettings.isActive=IsActive;
        }

        String Name= appSettingsObject.optString("Name");
        if (!UtilClass.isNullOrBlank(Name))
        {
            mAppSettings.name=Name;
        }

        String Descr= appSettingsObject.optString("Descr");
        if (!UtilClass.isNullOrBlank(Descr))
        {
            mAppSettings.descr=Descr;
        }
        String ImageURL= appSettingsObject.optString("ImageURL");
        if (!UtilClass.isNullOrBlank(ImageURL))
        {
            mAppSettings.imageUrl=ImageURL;

            if (!UtilClass.isNullOrBlank(mAppSettings.imageUrl))
            {
                // The file name is taken from the last path segment and cached in the event's
                // session icon directory, the same directory that getEntityOptions uses.
                String iconName= mAppSettings.imageUrl.substring(mAppSettings.imageUrl.lastIndexOf('/') + 1);
                final String svrPath=mAppSettings.imageUrl;
                String iconPath = UtilClass.getInstance().setSessionIconsDirPath(eventId,context);
                File file = new File(iconPath, iconName);
                HttpManager httpManager = new HttpManager();
                // Bytes are fetched before the local file check, so this request runs even when
                // the icon is already cached.
                mAppSettings.imageBlob = httpManager.getByteArray("https://cms.example/" + svrPath);

                if (!file.exists()) {
                    String localIconPath = httpManager.downloadFromUrl("https://cms.example/" + svrPath, iconPath, iconName.trim());
                    // imageUrl is overwritten with the local path, so the server-relative URL is
                    // not kept on the object.
                    mAppSettings.imageUrl=localIconPath;
                } else {
                    mAppSettings.imageUrl=file.getAbsolutePath();
                }
                String nameOff = null;
                String urlOff = null;

                // Download for offset image
                int lastDotPos = iconName.lastIndexOf(".");
                if (lastDotPos > -1) {
                    // For example "menu.jpg" becomes "menu_Deselect.jpg"; a name with no extension
                    // gets no variant.
                    nameOff = iconName.substring(0, lastDotPos) + "_Deselect" + iconName.substring(lastDotPos);
                }

                if (nameOff != null) {

                    File offFile = new File(iconPath, nameOff);

                    int svrPathLastDotPos = svrPath.lastIndexOf(".");
                    if (svrPathLastDotPos > -1) {
                        urlOff = svrPath.substring(0, svrPathLastDotPos)
                                + "_Deselect" + svrPath.substring(svrPathLastDotPos);
                    }

                    mAppSettings.offsetImageBlob = httpManager.getByteArray("https://cms.example/" + urlOff);

                    if (!offFile.exists()) {

                        if (urlOff != null) {
                            String localOffIconPath = httpManager.downloadFromUrl("https://cms.example/" + urlOff, iconPath, nameOff.trim());
                            mAppSettings.OffsetImageURL = localOffIconPath;
                        }

                    } else {
                        mAppSettings.OffsetImageURL = offFile.getAbsolutePath();
                    }
                }
            }

        }
        // The remaining text fields are independent of the image handling above and are copied the
        // same way.
        String IsOffset= appSettingsObject.optString("IsOffset");
        if (!UtilClass.isNullOrBlank(IsOffset))
        {
            mAppSettings.isOffset=IsOffset;
        }
        String OffsetName= appSettingsObject.optString("OffsetName");
        if (!UtilClass.isNullOrBlank(OffsetName))
        {
            mAppSettings.offsetName=OffsetName;
        }

        String OffsetDescr= appSettingsObject.optString("OffsetDescr");
        if (!UtilClass.isNullOrBlank(OffsetDescr))
        {
            mAppSettings.offsetDescr=OffsetDescr;
        }

        String CaptionKey= appSettingsObject.optString("CaptionKey");
        if (!UtilClass.isNullOrBlank(CaptionKey))
        {
            mAppSettings.captionKey=CaptionKey;
        }

        String DisplayOrder= appSettingsObject.optString("DisplayOrder");
        if (!UtilClass.isNullOrBlank(DisplayOrder))
        {
            mAppSettings.displayOrder=DisplayOrder;
        }
        return mAppSettings;
    }


}
