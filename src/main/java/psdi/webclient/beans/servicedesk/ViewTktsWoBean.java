package psdi.webclient.beans.servicedesk;

import psdi.webclient.system.beans.DataBean;

/**
 * The dialog of the tickets and work orders that share a person with the application's ticket:
 * the field that the dialog was opened for (the value of the event that opened it, reportedby
 * by default) names the person they share.
 */
public class ViewTktsWoBean extends DataBean
{
	/**
	 * The ticket's field whose person the records listed share.
	 */
	public String commonField()
	{
		String field = creatingEvent == null ? null : creatingEvent.getValueString();
		// An empty or missing event value falls back to reportedby, so the dialog always has a
		// field to match on.
		return field == null || field.isEmpty() ? "reportedby" : field;
	}
}
