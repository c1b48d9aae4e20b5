package psdi.webclient.system.runtime;

/**
 * Descriptor of a control that can be a data source (presentation, dialog, table, section...):
 * where such a control names an mboname, relationship or beanclass, the application's entity
 * relationship model gets a new entity for it.
 */
public class DatasrcDescriptor extends ControlDescriptor
{
	/**
	 * Created by reflection when the registry names this class, so it needs an accessible
	 * no-argument constructor.
	 */
	public DatasrcDescriptor()
	{
	}
}
