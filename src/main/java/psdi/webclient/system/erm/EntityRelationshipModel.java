package psdi.webclient.system.erm;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.w3c.dom.Element;

import psdi.common.erm.ERMAttribute;
import psdi.common.erm.ERMEntity;

/** The EntityRelationshipModel (ERModel) is used to store the relationships between entities in an app. 
 *
 */
public class EntityRelationshipModel
{
	//map that holds top level entities
	private Map<String, UIERMEntity> topLevelEntities = new ConcurrentHashMap<String, UIERMEntity>();
	//vector containing only the dialog entities.
	private Vector<String> dialogEntities = new Vector<String>();
	private String id;
	private List<String> conditionalSigOptions;

	/**
	 * Constructor.
	 * @param appId	identifier for the app
	 */
	public EntityRelationshipModel(String appId)
	{
		this.id = appId;
	}

	/**
	 * Default constructor.
	 */
	public EntityRelationshipModel()
	{
	}
	
	/**
	 * Get the application id.
	 * @return the model's appid
	 */
	public String getId()
	{
		return this.id;
	}

	/**
	 * adds the UIERMEntity for the given datasource to the model.
	 * @param datasrc	identifier of the entity that you want to add to the model
	 * @param entity	the entity
	 */	
	public void putEntity(String datasrc, UIERMEntity entity)
	{	
		this.topLevelEntities.put(datasrc, entity);
	}

	/**
	 * returns the UIERMEntity for the given datasource.
	 * @param datasrc	identifier of the entity that you want returned
	 * @return the entity if it has been added to the model
	 */
	public UIERMEntity findEntity(String datasrc)
	{		
		// An exact top-level match wins; only on a miss are all top-level entities searched
		// depth-first, so the first match in map iteration order is returned.
		UIERMEntity entity = this.topLevelEntities.get(datasrc);
		
		if (entity == null)
		{
			Iterator<UIERMEntity> i = this.topLevelEntities.values().iterator();
			while (entity == null && i.hasNext())
			{
				//we didn't find the entity at the top level, so start searching the child entities.
				entity = findEntity(i.next(), datasrc);
			}	
		}

		return entity;
	}

	/**
	 * Depth-first search: a direct child with this name is returned before any grandchild is
	 * checked. Returns null when no descendant matches.
	 */
	private UIERMEntity findEntity(ERMEntity parentEntity, String datasrc)
	{
		ERMEntity entity = parentEntity.getChildEntity(datasrc);
		
		if (entity == null)
		{
			Iterator<ERMEntity> i = parentEntity.getChildEntities().iterator();
			while (entity == null && i.hasNext())
			{
				entity = findEntity(i.next(), datasrc);
			}
		}
		
		// The cast assumes every child in the tree is a UIERMEntity; a plain ERMEntity here throws
		// ClassCastException.
		return (UIERMEntity)entity;
	}
	
	private void generateEntityXML(StringBuilder sb, ERMEntity entity)
	{
		// Names and ids are appended without XML escaping, so a quote or angle bracket in them
		// breaks the output.
		sb.append("<entity name=\"" + entity.getName() + "\">\n");
		
		Collection<ERMAttribute> attributes = entity.getAttributes();
		if (attributes != null)
		{
			Iterator <ERMAttribute> it = attributes.iterator();
			while (it.hasNext())
			{
				ERMAttribute attribute = it.next();
				// A required attribute gets no newline after its opening tag, unlike the other
				// case; the markup is still well formed.
				sb.append("<attribute name=\"" + attribute.getName() + "\"" + (attribute.isRequired() ? " required=\"1\" >" : ">\n"));
				//if the attribute has controls, let's add them
				if (attribute instanceof UIERMAttribute)
				{
					UIERMAttribute uiattr = (UIERMAttribute)attribute;
					List<UIERMBoundControl> controls = uiattr.getControls();
					Iterator<UIERMBoundControl> ci = controls.iterator();
					while (ci.hasNext())
					{
						//<control>
						UIERMBoundControl control = ci.next();
						sb.append("<control name=\"" + control.getControlElement().getAttribute("id") + "\" >\n");
						//if the control is inside a tab, let's add it.
						List<String> tabList = control.getTabList();
						if (tabList != null)
						{
							Iterator<String> tabs = tabList.iterator();
							while (tabs.hasNext())
							{
								String tabId = tabs.next();
								sb.append("<tab id=\"" + tabId + "\"" + "/>\n");
							}								
						}
						//if the control is inside a table, let's add it.
						Element table = control.getContainingTable();
						if (table != null)
						{		
							sb.append("<table id=\"" + table.getAttribute("id") + "\"" + "/>\n");									
						}									
						//</control>
						sb.append("</control>\n");
					}
				}
				//</attribute>
				sb.append("</attribute>\n");						
			}				
		}
		
		Collection<ERMEntity> children = entity.getChildEntities();
		if (children != null)
		{
			Iterator <ERMEntity> it = children.iterator();
			while (it.hasNext())				  
			{
				ERMEntity child = it.next();
				generateEntityXML(sb,child);				
			}	
		}
		sb.append("</entity>\n");				
	}

	/**
	 * generate the erm xml block.
	 * @return a string containing the model encoded in xml
	 */	 
	public StringBuilder generateERMXML()
	{
		StringBuilder sb = new StringBuilder("");
		sb.append("<erm>\n");
		Collection<UIERMEntity> topentities = this.topLevelEntities.values();

		Iterator <UIERMEntity> it = topentities.iterator();
		while (it.hasNext())
		{
			// In RMI mode this serializes the mirrored plain entity, so the per-attribute control,
			// tab and table elements are left out, because those attributes are not
			// UIERMAttribute.
			ERMEntity entity = it.next().getEntityForMbo();
			generateEntityXML(sb, entity);
		}

		sb.append("</erm>\n");

		return sb;
	}

	/**
	 * see if a dialog entity with the provided id exists.
	 * @param id the id of the entity you want to check for
	 * @return true if the entity exists, false if not.
	 */
	public boolean dialogEntityExists(String id)
	{
		// Dialog ids live in a separate Vector from the entity map; duplicates are kept because
		// add does not check for them.
		return this.dialogEntities.contains(id);		
	}
	
	/**
	 * add a new dialog to the model
	 * @param id identifier for the dialog
	 */
	public void addDialogEntity(String id)
	{
		this.dialogEntities.add(id);
	}
	
	/**
	 * remove a dialog entity from the model
	 * @param id identifier for the dialog you want removed
	 */
	public void removeDialogEntity(String id)
	{
		// This removes from the top-level entity map, not from dialogEntities, so
		// dialogEntityExists still returns true for this id.
		this.topLevelEntities.remove(id);
	}
	
	public void setConditionalSigOptions(List<String> sigOptions)
	{
		conditionalSigOptions = sigOptions;
	}
	public boolean sigOptionHaveCondInputmode(String sigOption)
	{
		// Null means no list was set, and every sig option then counts as not conditional.
		return conditionalSigOptions!=null && conditionalSigOptions.contains(sigOption);
	}
}
