package psdi.webclient.system.erm;

import org.w3c.dom.Element;

/** Utility class for working with Entity Relationship Model (ERM) objects
 *
 */
public class UIERMUtility
{
	/**
	 * determine if the specified xml control is an ERM relevant attribute.
	 * @param control the control to analyze
	 * @return true if the control is ERM relevant, false if not.
	 */
	public static boolean isERMAttribute(Element control)
	{
		boolean result = false;
		// The element is ERM relevant when it carries a data attribute.
		if (control.hasAttribute("dataattribute"))
		{
			result = true;
		}
		return result;
	}

	/**
	 * determine if the specified xml control is an ERM entity.
	 * @param control the control to analyze
	 * @return true if the control is ERM entity, false if not.
	 */
	public static boolean isERMEntity(Element control)
	{
		boolean result = false;
		// Any one of these attributes is enough to make the element define an entity.
		if (control.hasAttribute("mboname")
				|| control.hasAttribute("relationship")
				|| control.hasAttribute("datasrc")
				|| control.hasAttribute("ermmboname")
				|| control.hasAttribute("ermrelationship")
				|| control.hasAttribute("beanclass"))

		{
			result = true;
		}
		return result;
	}
}
