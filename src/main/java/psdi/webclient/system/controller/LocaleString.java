package psdi.webclient.system.controller;

/**
 * A translated value of one property of one control, as a label cache holds it.
 */
public class LocaleString
{
	private String id;
	private String property;
	private String value;

	public LocaleString(String id, String property, String value)
	{
		this.id = id;
		this.property = property;
		this.value = value;
	}

	public String getId()
	{
		return id;
	}

	public String getProperty()
	{
		return property;
	}

	public String getValue()
	{
		return value;
	}

	/**
	 * The key of this value in a label cache: its control id and property.
	 */
	public String getUniqueKey()
	{
		// Two values with the same id and property have the same key.
		return LabelCache.makeUniqueKey(id, property);
	}

	public String toString()
	{
		// The value itself, so that it can stand wherever a string is printed.
		return value;
	}
}
