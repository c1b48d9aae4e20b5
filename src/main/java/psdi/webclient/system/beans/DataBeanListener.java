package psdi.webclient.system.beans;

/**
 * Told by a DataBean when its data or the structure of its data changes.
 */
public interface DataBeanListener
{
	/**
	 * The records or values of the bean have changed.
	 */
	public void dataChangedEvent(DataBean speaker);

	/**
	 * The bean's set has been replaced or requeried, so its rows are new.
	 */
	public void structureChangedEvent(DataBean speaker);
}
