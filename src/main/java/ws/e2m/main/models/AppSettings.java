package ws.e2m.main.models;

/**
 * One app setting of an event; the image paths are local once its icons are downloaded.
 */
public class AppSettings
{
	public String eventId;
	public String entityId;
	public String entityName;
	public String Id;
	public String type;
	public String optionCode;
	public String isActive;
	public String name;
	public String descr;
	public String imageUrl;
	public byte[] imageBlob;
	public String OffsetImageURL;
	public byte[] offsetImageBlob;
	public String isOffset;
	public String offsetName;
	public String offsetDescr;
	public String captionKey;
	public String displayOrder;
}
