package psdi.webclient.components;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.InputStream;

import psdi.util.MXException;
import psdi.util.RichText;
import psdi.webclient.system.controller.BoundComponentInstance;
import psdi.webclient.system.runtime.WebClientRuntime;
import psdi.webclient.system.session.WebClientSession;

public class RichTextEditor extends BoundComponentInstance 
{
	private boolean resolvedPlugins;
	private String plugins;
	private String extraPlugins;
	
	public String getPlugins()
	{
		
			resolvePlugins();
		
		
		return this.plugins;
	}
	
	public String getExtraPlugins()
	{		
		
			resolvePlugins();
		
		
		return this.extraPlugins;
	}
	
	/**
	 * Runs once per instance; synchronized so that concurrent getters do not both rebuild the
	 * lists.
	 */
	private synchronized void resolvePlugins()
	{
		if (resolvedPlugins)
		{
			// already resolved
			return;
		}
		
		// default the field values
		this.plugins = getProperty("plugins");
		this.extraPlugins = getProperty("extra_plugins");
		
		// de-serialize the JSON arrays
		JSONArray pluginArray = deserialize(this.plugins);
		JSONArray extraPluginArray = deserialize(this.extraPlugins);
		
		// ensure plugins set (completely defaulted)
		if (pluginArray == null && extraPluginArray == null)
		{
			extraPluginArray = new JSONArray();
		}
		
		// ensure enterKeyHandling is there
		if (pluginArray != null)
		{
			addEnterKeyHandler(pluginArray);
		}
		else if (extraPluginArray != null)
		{
			addEnterKeyHandler(extraPluginArray);
		}
		
		// serialize the JSON arrays
		this.plugins = serialize(pluginArray);
		this.extraPlugins = serialize(extraPluginArray);
		
		this.resolvedPlugins = true;
	}
	
	private JSONArray deserialize(String pluginList)
	{
		if (pluginList == null || pluginList.length() == 0)
		{
			return null;
		}
		
		try
		{
			// Spell check and font filtering run only on lists that parsed; a parse failure gives
			// null, the same as unset.
			JSONArray plugins = JSONArray.parse(pluginList);
			
			if (!this.supportsSpellCheck())
			{
				// can't support spell check plugin if no tlx so remove it
				this.removeSpellCheckPlugin(plugins);
			}
			
			// override the font choice plugin with a new array of possible fonts if requested
			overrideFontList(plugins);
			
			return plugins;
		}
		catch (IOException ex)
		{
			System.err.println("Problem parsing plugins for richtexteditor" + " (id:" 
			+ this.getWebClientSession().getCurrentApp().getOrigId(this.getId()) + "): " + ex.getMessage());
			
			return null;	// whatever it is just treat as not set
		}
	}
	
	private String serialize(JSONArray pluginArray)
	{
		if (pluginArray != null)
		{
			try
			{
				return pluginArray.serialize();
			}
			catch (IOException ex)
			{
				System.err.println("Problem serializing plugins for richtexteditor" + " (id:" + this.getWebClientSession().getCurrentApp().getOrigId(this.getId()) + "): " + ex.getMessage());
			}
		}
		
		// not set so return null
		return null;
	}
	
	private void addEnterKeyHandler(JSONArray plugins)
	{
		JSONObject enterKeyPlugin = new JSONObject();
		
		// add the plugin as an object
		enterKeyPlugin.put("name", "dijit._editor.plugins.EnterKeyHandling");
		enterKeyPlugin.put("blockNodeForEnter", "div");
		
		// Added on every resolve, with no duplicate check, though resolve runs only once.
		plugins.add(enterKeyPlugin);
	}
	
	/**
	 * Override the font choice with a custom list for the 
	 * richtext editor if system property.
	 * 
	 * @param plugins Array representing the plugins for this widget.
	 */
	private void overrideFontList(JSONArray plugins)
	{
		// check for property with alternate font list
		String fontList = WebClientRuntime.getWebClientProperty("webclient.richtext.fontlist");
		
		// An unset property leaves the plugins as they are. Malformed JSON is logged and ignored,
		// leaving them unchanged too.
		if (fontList == null)
		{
			// no override for this, we're good
			return;
		}
		
		try
		{
			JSONArray fonts = JSONArray.parse(fontList);
		
			for (Object plugin : plugins)
			{
				if (plugin instanceof JSONObject)
				{
					JSONObject pluginData = (JSONObject) plugin;
					String name = (String) pluginData.get("name");
					
					if (name != null)
					{
						if (name.equals("dijit._editor.plugins.FontChoice"))
						{
							// The custom list replaces the generic font families on every
							// FontChoice plugin.
							pluginData.remove("generic");
							pluginData.put("custom", fonts);
						}
					}
				}
			}
		}
		catch (IOException ex)
		{
			System.err.println("Problem parsing font list override (" + fontList + ") from" 
				+ " system property: " + "webclient.richtext.fontlist" + ": " + ex.getMessage());
		}
	}
	
	private void removeSpellCheckPlugin(JSONArray plugins)
	{
		Object spellCheckPlugin = null;
		
		// Only plain string entries are matched, case-insensitively. Object-form entries are kept,
		// and only the last match is removed.
		for (Object plugin : plugins)
		{
			if (plugin instanceof String)
			{
				String name = (String) plugin;
				if (name.equalsIgnoreCase("spellcheck"))
				{
					spellCheckPlugin = plugin;
				}
			}
		}
		
		if (spellCheckPlugin != null)
		{
			plugins.remove(spellCheckPlugin);
		}
	}

	private boolean supportsSpellCheck()
	{
		WebClientSession wcs = this.getWebClientSession();
		String langCode = "";
		
		// get the users language, and uppercase it so it matches the resources directory format
		langCode = wcs.getUserLanguageCode().toUpperCase();
		
		// build the resource file locations
		String resourceDir = "/resources/defaults/dictionaries/" + langCode;
		
		// check for the existence of the tlx file for the language code
		String fileLocationTLX = resourceDir + "/ssceam.tlx";
		
		InputStream ssceamTLX = getClass().getResourceAsStream(fileLocationTLX);
		
		boolean supported = (ssceamTLX != null);
		if (ssceamTLX != null)
		{
			try
			{
				ssceamTLX.close();
			}
			catch (IOException ex)
			{
			}
		}
		
		return supported;
	}
	
	/**
	 * Sets the bound attribute, treating a value without plain text content as empty.
	 */
	public int setvalue() throws MXException
	{		
		// Read-only components ignore input and report success.
		if (isReadOnly()) return 1;
		
		String value = (String) getWebClientSession().getCurrentEvent().getValue();
		// Falls back to the raw request parameter when the event carries no value.
		if (value == null) value = getWebClientSession().getRequest().getParameter("changedcomponentvalue");
		
		if (value != null)
		{
			// look at the plain text value (strip the html), and treat it as empty if blank
			String plainTextValue = RichText.toPlainText(WebClientRuntime.decodeSafevalue( value), false);
			// Markup with no visible text, such as empty paragraphs, is stored as an empty string.
			if (plainTextValue.trim().length() == 0)
			{
				value = "";
			}
		}
		
		getDataBean().setValue(this.getProperty("dataattribute"), value);
		setChangedFlag();
		dataChanged = true;
			
		return 1;
	}
}
