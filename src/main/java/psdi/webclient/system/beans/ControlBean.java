/*
 * Holds one control's id and a table of attribute values stored as text. setupBean binds the bean
 * to a web client session and creates that table. getBoolean, getInt and the setValue methods use
 * the table without a null check, so setupBean must run before them. Typed setters turn values
 * into strings, and the typed getters parse them back.
 */
package psdi.webclient.system.beans;

import java.util.Hashtable;

import javax.servlet.jsp.JspException;

import psdi.webclient.system.controller.SessionContext;
import psdi.webclient.system.session.WebClientSession;

public class ControlBean extends WebClientBean
{
	String id = null;
	//all attributes are stored as strings
	Hashtable<String,String> attributes = null;

	public void setId(String string)
	{
		id =string;
	}
	public String getId()
	{
		return id;
	}

	public void setupBean(WebClientSession wcs)
	{
		clientSession=wcs;
		sessionContext = wcs.getAdaptorInstance();
		attributes= new Hashtable<>();
	}
	/**
	 * Binds to the context's master instance through the session overload.
	 */
	public void setupBean(SessionContext sc)
	{
		setupBean(sc.getMasterInstance());
	}

	public String getString(String attribute)
	{
		if(attributes != null)
		{
			return attributes.get(attribute);
		}
		return null;
	}

	public boolean getBoolean(String attribute)
	{
		// Boolean.valueOf is true only for "true" in any case, so "yes" or a missing key gives
		// false.
		String value =  attributes.get(attribute);
		if(value != null)
		{
			return Boolean.valueOf(value).booleanValue();
		}
		return false;
	}

	public int getInt(String attribute) throws JspException
	{
		// A missing key throws JspException, while a non-numeric value such as "abc" makes
		// parseInt throw NumberFormatException instead.
		Object obj =  attributes.get(attribute);
		if(obj != null)
		{
			if(obj instanceof String)
			{
				return Integer.parseInt((String)obj);
			}
			else if(obj instanceof Integer)
			{
				return ((Integer)obj).intValue();
			}
		}
		throw new JspException("Attribute " + attribute + " for bean: " + getId() + " is not an int value");
	}

	public void setValue(String attribute, String value)
	{
		// Hashtable rejects a null value with a NullPointerException.
		attributes.put(attribute,value);
	}
	public void setValue(String attribute, int value)
	{
		// For example, 5 is stored as "5" and true as "true", the forms getInt and getBoolean
		// parse.
		attributes.put(attribute, value + "");
	}
	public void setValue(String attribute, boolean value)
	{
		attributes.put(attribute, value + "");
	}
}
