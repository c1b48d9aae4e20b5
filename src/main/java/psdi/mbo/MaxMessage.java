package psdi.mbo;

/**
 * A message of MAXMESSAGES as the client shows it: its group and key, its id (whose last letter
 * tells an error, warning or information), the language, how it is shown (MSGBOX or STATUS)
 * and the buttons it offers (a mask of MXApplicationYesNoCancelException's answers).
 */
public class MaxMessage extends psdi.util.MaxMessage
{
    private final String language;
    private String group;
    private String key;
    private String id;
    /**
     * A message built without a display method is shown as MSGBOX, with options 1.
     */
    private String displayMethod = "MSGBOX";
    private int options = 1;

    public MaxMessage(String language)
    {
        // The text stays null until setValue gives it one.
        super(null);
        this.language = language;
    }

    MaxMessage(String language, String group, String key, String id, String value, String displayMethod, int options)
    {
        super(value);
        this.language = language;
        this.group = group;
        this.key = key;
        this.id = id;
        // A null display method keeps MSGBOX; options are taken as given, 0 included.
        if (displayMethod != null)
            this.displayMethod = displayMethod;
        this.options = options;
    }

    public String getLanguage()
    {
        return language;
    }

    public String getGroup()
    {
        return group;
    }

    public void setGroup(String group)
    {
        this.group = group;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * The message's id, or null where it has none.
     */
    public String getId()
    {
        return id;
    }

    public String getValue()
    {
        return text;
    }

    public void setValue(String value)
    {
        text = value;
    }

    public String getDisplaymethod()
    {
        return displayMethod;
    }

    public void setDisplayMethod(String displayMethod)
    {
        this.displayMethod = displayMethod;
    }

    public int getOptions()
    {
        return options;
    }

    public void setOptions(int options)
    {
        this.options = options;
    }

    /**
     * The message led by its id, where it has one.
     */
    public String getTaggedMessage()
    {
        return tag(getMessage());
    }

    public String getTaggedMessage(Object[] params)
    {
        return tag(getMessage(params));
    }

    private String tag(String message)
    {
        // A null or empty id leaves the message as it is; id "X1" with "Done" gives "X1 - Done".
        return id == null || id.length() == 0 ? message : id + " - " + message;
    }
}
