/*
 * Applies one Gson-mapped batch of menu group data for an event to the local database.
 * doParseMenuGroup deletes the rows listed in the comma-separated deleted string first, then
 * records the last modified date, then points each group at a local icon file, downloading it only
 * when the file is missing, and finally hands the whole list to the database handler for insert or
 * update. toSqlValueList builds the quoted ID list for the delete.
 */
package ws.e2m.main.models;

import android.content.Context;
import android.database.DatabaseUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.fabric.sdk.android.services.common.CommonUtils;

import java.io.File;
import java.util.List;

import ws.e2m.main.database.DataBaseHandler;
import ws.e2m.main.networkhandler.HttpManager;
import ws.e2m.main.util.UtilClass;

public class MenuGroups
{
	@SerializedName("RevisionNo")
	@Expose
	private int revisionNo;
	@SerializedName("DataType")
	@Expose
	private String dataType;
	@SerializedName("Deleted")
	@Expose
	private String deleted;
	@SerializedName("LastModifiedDate")
	@Expose
	private  String lastModifiedDate;
	@SerializedName("Data")
	@Expose
	private List<MenuGroup> data = null;


	/**
	 * Assigned on every doParseMenuGroup call and carries no Gson annotations.
	 */
	Context context;


	public List<MenuGroup> getData() {
		return data;
	}

	public void setData(List<MenuGroup> data) {
		this.data = data;
	}

	public int getRevisionNo() {
		return revisionNo;
	}

	public void setRevisionNo(int revisionNo) {
		this.revisionNo = revisionNo;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}


	/**
	 * Deletes run before the upsert, so an ID that is both in deleted and in data ends up stored
	 * again.
	 */
	public void doParseMenuGroup(DataBaseHandler mDataBaseHandler, String eventId, Context context) {

		this.context=context;

		/*
        Delete ids from Database
         */
		if(!CommonUtils.isNullOrEmpty(deleted) && !UtilClass.isNullOrBlank(deleted)){
			// toSqlValueList also drops empty entries, so "5,7," and "5,7" both give '5','7'.
			deleted = UtilClass.removeCommaAtEnd(deleted);
			// The event ID and every listed ID are written as escaped SQL string literals, so the
			// delete only hits rows of this event.
			String deleteMenuGroup = "DELETE FROM MenuGroup" +
					" WHERE EventID" + "=" + DatabaseUtils.sqlEscapeString(eventId)
					+" AND ID" + " IN " + "(" + toSqlValueList(deleted) + ")";

			mDataBaseHandler.ExecuteRequest(deleteMenuGroup);
		}

		/*
        Adding last updated date in Database
        */
		if ((!UtilClass.isNullOrBlank(lastModifiedDate)) && (!lastModifiedDate.equalsIgnoreCase(UtilClass.BLANK_DATE))) {
			mDataBaseHandler.insertLastUpdateTime("MENUGROUPS", lastModifiedDate, eventId, null);
		}


		if (data != null) {

			for(int i=0;i<data.size();i++)
			{
				if (data.get(i) != null) {
					if(!UtilClass.isNullOrBlank(data.get(i).getImageUrl())){

						//Initialising variables
						File file = null;
						String iconName = "";

						String url = data.get(i).getImageUrl();
						// The local file name is the last path segment: "img/groups/a.png" gives
						// "a.png".
						String svrPath = "https://cms.example/" + data.get(i).getImageUrl();

						iconName = url.substring(url.lastIndexOf('/') + 1);
						String iconPath = UtilClass.getInstance().setMenuGroupIconsDirPath(context);


							file = new File(iconPath, iconName);

							// A file already on disk under that name is reused without a download.
							if (!file.exists()) {
								HttpManager httpManager = new HttpManager();
								String localIconPath = httpManager.downloadFromUrl(svrPath, iconPath, iconName.trim());
								data.get(i).setMenuGroupIconLocalPath(localIconPath);
							} else {
								data.get(i).setMenuGroupIconLocalPath(file.getAbsolutePath());
							}
						// The 0 to 999999 replacement only reaches groups that have an image URL;
						// groups without one keep 0.
						if (data.get(i).getHomeMenuDisplayOrder() == 0) {
							data.get(i).setHomeMenuDisplayOrder(999999);
						}
					}

				}
			}
			// The full list goes to the handler, including any null entries skipped above.
			mDataBaseHandler.insertorupdateMenuGroup(data);
		}

	}

	/**
	 * Trims each piece, skips blanks and quotes the rest: " 3, ,4" becomes '3','4'. Input with no
	 * usable IDs returns an empty string.
	 */
	private static String toSqlValueList(String ids) {
		StringBuilder builder = new StringBuilder();
		for (String id : ids.split(",")) {
			String value = id.trim();
			if (value.isEmpty()) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(DatabaseUtils.sqlEscapeString(value));
		}
		return builder.toString();
	}
}
