package psdi.webclient.controls;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * A drop-down list for one attribute of its bean: the choices are the attribute's list of values
 * (value and description), shown through the combobox menu; picking one sets the value.
 */
public class Combobox extends ControlInstance
{
	/** Text and key of the blank choice, left out of the menu when the field is required. */
	public static final String EMPTY_STRING = " ";
	public static final String BLANK_KEY = "blank";

	/**
	 * The choices as [value, description] pairs for the current record, empty when there are none.
	 */
	private String[][] getChoices()
	{
		DataBean bean = getDataBean();
		String attr = getProperty("dataattribute");
		// With no bean or no bound attribute there are no choices.
		if (bean == null || WebClientRuntime.isNull(attr))
			return new String[0][];
		try
		{
			String valueAttr = getProperty("valueattribute");
			String descAttr = getProperty("descattribute");
			String[][] list;
			// The named value and description attributes are used only when both are set.
			// Otherwise the attribute's own list is taken.
			if (!WebClientRuntime.isNull(valueAttr) && !WebClientRuntime.isNull(descAttr))
				list = bean.getDataList(bean.getCurrentRow(), attr, valueAttr, descAttr);
			else
				list = bean.getDataList(bean.getCurrentRow(), attr);
			// A null list becomes an empty one, so callers can iterate without checks.
			return list == null ? new String[0][] : list;
		}
		catch (Exception e)
		{
			// A failure is printed and gives no choices, so the control still renders.
			e.printStackTrace();
			return new String[0][];
		}
	}

	/**
	 * Value to description of every choice.
	 */
	public Map getDisplayValues()
	{
		// The LinkedHashMap keeps the list's order. A repeated value keeps its first position but
		// takes the later description.
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (String[] choice : getChoices())
			values.put(choice[0], choice.length > 1 && !WebClientRuntime.isNull(choice[1]) ? choice[1] : choice[0]);
		return values;
	}

	/**
	 * The menu items of the choices, a blank choice first; picking an item sets its value.
	 */
	public Map getMenuOptions()
	{
		Map<String, Map<String, String>> options = new LinkedHashMap<String, Map<String, String>>();
		// The blank item always comes first and sends an empty event value.
		options.put(BLANK_KEY, option(BLANK_KEY, EMPTY_STRING, ""));
		Map values = getDisplayValues();
		for (Object key : values.keySet())
			options.put((String) key, option((String) key, (String) values.get(key), (String) key));
		return options;
	}

	private Map<String, String> option(String key, String text, String value)
	{
		Map<String, String> item = new HashMap<String, String>();
		item.put("key", key);
		item.put("text", text);
		item.put("eventvalue", value);
		item.put("elementtype", "option");
		item.put("subposition", "0");
		return item;
	}
}
