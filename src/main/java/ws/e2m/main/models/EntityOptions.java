package ws.e2m.main.models;

/**
 * One session entity option of an event; ImageURI and ImageURIOff are local once its icons are
 * downloaded.
 */
public class EntityOptions
{
	public String eventID;
	public String ID;
	public String Name;
	public String ParentID;
	public String Description;
	public String DisplayOrder;
	public String EntityType;
	public String ImageURI;
	public byte[] EntityIconBlob;
	public String ImageURIOff;
	public byte[] EntityIconBlobOff;
	public String IsActive;
	public String OptionCode;
	public String OptionType;
	public String NameOff;
}
