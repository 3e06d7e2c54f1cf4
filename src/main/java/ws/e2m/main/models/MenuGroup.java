/*
 * Holds one menu group read by Gson. Built with excludeFieldsWithoutExposeAnnotation, as the tests
 * do, Gson fills only the five @Expose fields, from the JSON keys given in @SerializedName.
 */
package ws.e2m.main.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One menu group of an event, as the sync payload gives it, plus the path of its downloaded icon.
 */
public class MenuGroup
{
	@SerializedName("ID")
	@Expose
	private String id;
	@SerializedName("EventID")
	@Expose
	private String eventId;
	@SerializedName("Name")
	@Expose
	private String name;
	@SerializedName("ImageURL")
	@Expose
	private String imageUrl;
	@SerializedName("HomeMenuDisplayOrder")
	@Expose
	private int homeMenuDisplayOrder;

	/**
	 * Not exposed, so Gson never sets it; it stays null until setMenuGroupIconLocalPath is called.
	 */
	private String menuGroupIconLocalPath;


	public String getId() {
		return id;
	}

	public String getEventId() {
		return eventId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getHomeMenuDisplayOrder() {
		return homeMenuDisplayOrder;
	}

	public void setHomeMenuDisplayOrder(int homeMenuDisplayOrder) {
		this.homeMenuDisplayOrder = homeMenuDisplayOrder;
	}

	public String getMenuGroupIconLocalPath() {
		return menuGroupIconLocalPath;
	}

	public void setMenuGroupIconLocalPath(String menuGroupIconLocalPath) {
		this.menuGroupIconLocalPath = menuGroupIconLocalPath;
	}
}
