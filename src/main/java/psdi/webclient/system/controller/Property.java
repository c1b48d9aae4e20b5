package psdi.webclient.system.controller;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import psdi.webclient.system.session.WebClientSession;

/**

   Property class for managing name value pairs.
*/
public class Property implements Cloneable
{

	/** Property flag to specify that the value of the property
  contains a translatable resource.
  @see psdi.webclient.system.controller.Property
	 */
	public static final int TRANSLATE_FLAG = 0x0001;
	/** Property flag to specify that the value of the property
  contains a global resource.
  @see psdi.webclient.system.controller.Property
	 */
	public static final int GLOBAL_FLAG = 0x0002;
	/** Property flag to specify that the value of the property
  contains a value that can be formatted.
  @see psdi.webclient.system.controller.Property
	 */
	public static final int FORMAT_FLAG = 0x0010;
	/** Property flag to specify that the value of the property
  is final and cannot be overriden
  @see psdi.webclient.system.controller.Property
	 */
	public static final int FINAL = 0x0020;
	/** Property flag to specify that the property can not be
  edited by a developer via an editor
  @see psdi.webclient.system.controller.Property
	 */
	public static final int SYSTEM = 0x0040;

	/** Property flag to specify that an attribute is excluded from
         * all conditional property processing (appears always)
         */
	public static final int NONCONDITIONAL = 0x0080;


	/**
	 * Maps the lowercase names accepted by setFlagsFromString and setFlagFromString to their bit
	 * values; name matching ignores case and unknown names are skipped.
	 */
	private static final Object[][] flagtable =
        {
        {"translatable", new Integer(Property.TRANSLATE_FLAG)},
        {"global", new Integer(Property.GLOBAL_FLAG)},
        {"format", new Integer(Property.FORMAT_FLAG)},
        {"final", new Integer(Property.FINAL)},
        {"system", new Integer(Property.SYSTEM)},
				{"nonconditional",new Integer(Property.NONCONDITIONAL)}
        };
    /**
       Constant defining the suggested ID attribute for retreiving
       Labels.
    */
    public static final String LABEL_SOURCE_ID="id";

    /**
     * Default regular expression used to parse parameter tokens.
     * <code>\@\{(\w*[^}*]\w*[^}*]\w*)}</code>
     */
    private static final String defaultRegex = "\\@\\{(\\w*[^}*]\\w*[^}*]\\w*)}";

    /**
     * Compiled representation of default regular expression used for parameter tokens.
     */
    private static final Pattern defaultPattern = Pattern.compile(defaultRegex);


    /** The name of the property */
    protected String name;
    /** The value of the property */
    protected String value;
    /** The value flags of the property */
    protected long flags = 0;

		/**
		 * Caches for isParameterized, getParameterList and getValue(List); every setter that
		 * changes the value, default value or pattern must reset all three.
		 */
		private boolean validParameterizedCache;
		private boolean cachedParameterized;
		private boolean validParameterListCache;
		private ArrayList<String> cachedParameterList;
	    private Hashtable<String,String> cachedValues;

    /** Default value of the property */
    protected String defaultValue;







    /**
       Constructs a Property object with a name.

       @param name The name of the property
    */
    public Property(String name)
    {
        this.name = name;
    }

    /**
       Constructs a Property object with a name and value

       @param name The name of the property
       @param value The value of the property
    */
    public Property(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    /**
       Constructs a Property object with a name, value, and value type

       @param name The name of the property
       @param value The value of the property
       @param flags The value flags associated with the property
    */
    Property(String name, String value, long flags)
    {
        this.name = name;
        this.value = value;
        this.flags = flags;
    }

    /**
       Copy constructor

       @param prop The Property to clone
    */
    public Property(Property prop)
    {
        this.name = prop.name;
        this.value = prop.value;
        this.flags = prop.flags;
    }

    /**
       Sets the specified value flag

       @param index The flag to set
       @see psdi.webclient.system.controller.Property
    */
    public void setFlag(long index)
    {
        flags |= index;
    }

    /**
       Sets all of the flags

       @param flags The value that has all the flags as a bit mask
    */
    public void setFlags(long flags)
    {
        this.flags = flags;
    }

    /**
       Sets the value for this Property object

       @param value The new string value for this property
    */
    public void setValue(String value)
    {
	// Drop all cached parse results before the value changes, or isParameterized, getParameterList
	// and getValue(List) would keep answering for the old text.
	validParameterizedCache = false;
	validParameterListCache = false;
	cachedValues = null;
		this.value = value;
    }


    /**
     * Gets the value of this property.
     *
     * @return property value
     */
    public String getValue()
    {
		return this.value;
    }


    /**
       Sets the default value for this Property object.

       @param val The new default value for this property
    */
  public void setDetaultValue(String val)
	{
	  // The default value feeds no cache here, but the caches are reset anyway, matching setValue.
	  validParameterizedCache = false;
   	validParameterListCache = false;
   	cachedValues            = null;
	  defaultValue = val;
	}

	/**
       gets the default value of this property
       @return property default value
    */
	public String getDefaultValue()
	{
 		return defaultValue;
	}

    /**
     * Sets this property name.
     *
     * @param name property name
     */
    public void setName(String name)
    {
                this.name = name;
    }


    /**
     * Gets this property name.
     *
     * @return property name
     */
    public String getName()
    {
                return name;
    }


    /**
       Clears any value flags on this Property.
    */
    public void clearFlags()
    {
        flags = 0;
    }

    /**
       Clears the specified flag.

       @param index Which flag to clear
       @see psdi.webclient.system.controller.Property
    */
    public void clearFlag(long index)
    {
        flags &= ~index;
    }


    /**
       Returns the value of the specified flag.

       @param index The flag to see if set
       @return True if the specified flag is set, false otherwise
       @see psdi.webclient.system.controller.Property
    */
    public boolean getFlag(long index)
    {
        return ((flags & index) != 0) ? true : false;
    }

    /**
       Returns the flag value.

       @return The set flag value
    */
    public long getFlags()
    {
        return this.flags;
    }

    /**
       Duplicates this <code>Property</code> object.

       @return A new <code>Property</code> object that is an exact duplicate of this
       one
    */
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy: the clone shares the cached list and the cached-values table with this
        // object, so changes through one can show in the other.
        return super.clone();
    }





    /**
     * Get the regular expression pattern for this property.  If none set, then the default pattern is used.
     *
     * @return Regular expression pattern for this property.
     */
    private Pattern getPattern ()
    {
	    // A null pattern field means the shared default pattern applies; setRegexPattern(null)
	    // restores that.
	    return pattern == null ? defaultPattern : pattern;
    }


    /**
     * Sets all of the flags based on the information in the input String.
     *
     * @param flags a comma delimited String of a description of all of the flags
     */
    public void setFlagsFromString(String flags)
    {
        // Flags are summed rather than OR-ed, so a name repeated in the list adds its bit twice.
        // For example, "final,final" gives 0x40, which reads as SYSTEM and not FINAL.
        int flagvalues = 0;
        // A null argument throws NullPointerException here. An empty string yields no tokens, so
        // every flag is cleared.
        StringTokenizer st = new StringTokenizer(flags,",");

        while(st.hasMoreTokens())
        {
            String propertyflag = st.nextToken().trim();
            for (int index = 0; index < flagtable.length; index++)
            {
                if (propertyflag.equalsIgnoreCase((String) flagtable[index][0]))
                {
                    //Add on the value for the flag and then break
                	flagvalues += ((Integer)flagtable[index][1]).intValue();
                	break;
                }
            }
        }
        // Replaces every existing flag instead of merging with them, unlike setFlagFromString.
        setFlags(flagvalues);
    }


    /**
     * Sets a flag based on the string value.
     *
     * @param flag a String version of the flag
     */
    public void setFlagFromString(String flag)
    {
        // Adds one named flag to those already set; an unknown name changes nothing.
        String propertyflag = flag.trim();

        for(int index = 0; index < flagtable.length; index++)
        {
            if(propertyflag.equalsIgnoreCase((String)flagtable[index][0]))
            {
                setFlag(((Integer)flagtable[index][1]).intValue());
                //break out of the for loop
                break;
            }
        }
    }

	/**
     * <p>Determines if this property has any parameters defined.	The
     * parameters must be contained in braces.	The trigger for
     * parameterized property is the "@" character immediately before
     * the brace.	For example, <code>"@{hello}"</code> is a valid
     * parameterized property.	The parameterized property works by
     * replacing the argument contained in {}.	An example is provided
     * in {@link #getValue(List)}.</p>
     *
     * @return <code>true</code> if the property is parameterized
     * <code>false</code> otherwise.
     *
     * @see #setValue(String)
     * @see #getParameterList()
     * @see #getValue(List)
     * @see #getDefaultValue()
     * @see #setDetaultValue(String)
     */
    public boolean isParameterized()
    {
			// A cached answer is reused until a setter invalidates it. A null value returns false
			// without caching, so a later setValue is still picked up.
			if ( validParameterizedCache ) {
				return cachedParameterized;
			} else if ( value == null ) { // Cache Entry governed by all setters and this method
				return false;
			}

    	// Only the first match is needed to decide the answer, so a single find() is enough.
    	Matcher matcher = getPattern().matcher(value);

			cachedParameterized = matcher.find();
    	validParameterizedCache = true;

			return cachedParameterized;
    }

	/**
	 * Get the value with all parameters resolved in their order
	 * of occurrence.
	 *
	 * @param paramValues the parameter values in order of occurrence
	 * in the value string
	 * @return the value with all parameters resolved
	 *
	 * @see #setValue(String)
	 * @see #getParameterList()
	 * @see #isParameterized()
	 * @see #getDefaultValue()
	 * @see #setDetaultValue(String)
	 */
	public String getValue(List<String> paramValues)
	{
        // Each parameter is prefixed with its length, so different lists such as ["ab","c"] and
        // ["a","bc"] give different keys and never share a cached result.
        StringBuilder compoundKeyBuilder = new StringBuilder();
        // A null list throws NullPointerException here, before the try block.
        int size = paramValues.size();
        for (int i=0; i < size; i++) {
          String param = paramValues.get(i);
          compoundKeyBuilder.append(param == null ? -1 : param.length()).append(':').append(param);
        }
        String compoundKey = compoundKeyBuilder.toString();

        // The cache is created lazily and dropped to null whenever the value, default value or
        // pattern changes.
        if (cachedValues == null) {
          cachedValues = new Hashtable<String,String>();
        }

        String values = cachedValues.get(compoundKey);


        if (values != null)
            return values;

        try {
    	    // With a null value the matcher throws NullPointerException; that is caught below and
    	    // the method returns an empty string.
    	    Matcher matcher = getPattern().matcher(this.value);
	    	StringBuffer sb = new StringBuffer ();

	    	Iterator<String> itr = paramValues.iterator();
	    	String value;

	    	// Stops at whichever runs out first. Extra parameters are ignored, and tokens with no
	    	// matching parameter stay in the text unchanged, because appendTail copies them
	    	// through.
	    	while (matcher.find() && itr.hasNext())
	    	{
	        	value = itr.next();

	        	//a $ in the value would be read as a group reference
	        	value = Matcher.quoteReplacement(value);

	        	// Both $ and backslash are quoted above, so the parameter is inserted literally.
	        	matcher.appendReplacement(sb, value);
	    	}

	    	// Copies the text after the last replaced token, including any tokens left unreplaced.
	    	matcher.appendTail(sb);

			values = sb.toString();

			cachedValues.put(compoundKey, values);

			return values;
        }
        catch(RuntimeException exc){
            exc.printStackTrace();
            return "";
        }
	}


	/**
     * Get an ArrayList of the parameters
     *
     * @return the list of parameters contained in the property value
     *
     * @see #getValue(List)
     * @see #setValue(String)
     * @see #isParameterized()
     * @see #getDefaultValue()
     * @see #setDetaultValue(String)
     */
    public List<String> getParameterList()
    {
			// The returned list is the cached instance itself, so a caller changing it changes
			// later results.
			if ( validParameterListCache ) {
				return cachedParameterList;
			}

	ArrayList<String> params = new ArrayList<String>();

    	// A null value throws NullPointerException here, unlike isParameterized, which returns
    	// false.
    	Matcher matcher = getPattern().matcher(value);
    	String match;

    	while (matcher.find())
    	{
                match = matcher.group();
	    	// Keeps only the text between the first '{' and the first '}' of the match. For
	    	// example, "@{hello}" yields "hello". A custom pattern whose match lacks braces throws
	    	// StringIndexOutOfBoundsException.
	    	params.add(match.substring(match.indexOf('{') + 1, match.indexOf('}')));
	}

	validParameterListCache = true;
	// Clears the other two caches even though the value did not change, so they are rebuilt on
	// their next use.
	validParameterizedCache = false;
	cachedValues = null;

	cachedParameterList = params;

	return cachedParameterList;
    }


    /**
    * Sets the regular expression pattern used to parse parameter tokens.
    * Use null to default the regular expression to the default value.
    *
    * @param regex regular expression string or null
    */
    public void setRegexPattern(String regex)
    {
		// Cached results depend on the pattern, so all of them are cleared before it is swapped.
		validParameterizedCache = false;
		validParameterListCache = false;
		cachedValues = null;

	    if(regex == null) {
	        pattern = null;
	    } else {
	    	// An invalid expression throws PatternSyntaxException only after the caches have been
	    	// cleared, and the old pattern stays in place.
	    	pattern = Pattern.compile(regex);
	    }

    }

     /**
     * Compiled representation of regular expression used to parse parameters out of the property value.
     * Provide null to default the regular expression to Maximo's default.
     */
    private Pattern pattern;

    /**
     * Gets the translated text from the application or system label cache.
     *
     * @param sc the session context
     * @param controlId the ComponenId or null
     * @param property the copy_option value without the @
     *
     * @return the translated text, or null if none is found
     */
    public String getTranslatable(WebClientSession sc, String controlId, String property)
    {
        return getTranslatable(sc, controlId, property, null);
    }

    /**
     * Gets the translated text from the application or system label cache.
     *
     * @param sc the session context
     * @param controlId the ComponenId or null
     * @param property the copy_option value without the @
     * @param defaultValue if no value found, default is used.
     *
     * @return the translated text, or the default value if none is found
     */
    public String getTranslatable(WebClientSession sc, String controlId, String property, String defaultValue)
    {
        String rtnString = null;
        String id = controlId;

        // The application label cache is tried first, then the system one, then the supplied
        // default. A session with no current application throws NullPointerException here.
        LabelCache labelcache = LabelCacheMgr.getAppLabelCache(sc.getCurrentApp().getId(), sc);
        rtnString = labelcache.getString(id, property);
		if (rtnString == null)
		{
			LabelCache syscache = LabelCacheMgr.getSystemLabelCache(sc);
			rtnString = syscache.getString(id, property);
			if(rtnString == null)
				rtnString = defaultValue;
		}

		return rtnString;
    }

	/**
	 * Gets the string representation of this property.
	 *
	 * @param property id
	 * @return String representation of this Property.
	 */
	public String getString(String property)
	{
		// The argument is ignored; this always returns the raw, unresolved value.
		return this.value;
	}

    /**
       Returns the string representation of this Property object.

       @return A string describing this Property
    */
    public String toString()
    {
        // Ends with a newline so that several properties printed together appear one per line.
        String string = name + '=' + value;
        if (flags != 0)
            string += " flags:" + Long.toBinaryString(flags);
        if (defaultValue != null)
            string += " default:" + defaultValue;
	if (cachedParameterList != null)
	    string+= " parameterList:" + cachedParameterList;
        string += "\n";
        return string;
    }
}
