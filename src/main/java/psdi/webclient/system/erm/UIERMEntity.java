package psdi.webclient.system.erm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import psdi.common.erm.ERMAttribute;
import psdi.common.erm.ERMEntity;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Extends ERMEntity with UI related information such as the relationship and the creating control
 * 
 *
 */
public class UIERMEntity extends ERMEntity implements Serializable
{
	private static final long serialVersionUID = 3637449911615514847L;
	private String relationship; //the relationship
	private String creatingControlId; //id of the control creating this entity
	//the type of conditionality and the entity that actually has the signature option attrs
	private Map<String, Map<UIERMEntity,List<UIERMAttribute>>> condUISigOptions;	
	// used for RMI when local objects are disabled
	private ERMEntity ermEntityForMbo;
	boolean useRMI;


	public UIERMEntity()
	{
		super();
	}
	
	/**
	 * entity constructor.
	 * @param controlElement - the control element creating this entity.
	 */
	public UIERMEntity(Element controlElement)
	{
		super();
		
		// RMI mode is on only when the property is exactly "0"; any other value, or no value at
		// all, keeps local objects. Only this constructor sets it, so the no-arg constructor
		// always leaves it false.
		useRMI = "0".equals(WebClientRuntime.getWebClientSystemProperty("mxe.allowLocalObjects"));
		if (useRMI)
			this.ermEntityForMbo = new ERMEntity();

		// This must run after the mirror is created so that setName also names the mirror.
		setupEntity(controlElement);
	}
	
	private void setupEntity(Element controlElement)
	{
		if (controlElement != null)
		{
			//the div id should be id of id of control creating this entity/block/modalbox
			this.creatingControlId = controlElement.getAttribute("id");

			//if the control element has a datasrc specified, lets set the name of the entity to that,
			//else we set it to the id
			if (controlElement.hasAttribute("datasrc"))
			{
				this.setName(controlElement.getAttribute("datasrc"));
			}
			else
			{
				this.setName(controlElement.getAttribute("id"));
			}
			this.relationship = controlElement.getAttribute("relationship");
			//If we didn't find the relationship attribute, we'll look for ermrelationship
			if (this.relationship.length() == 0){
				this.relationship = controlElement.getAttribute("ermrelationship");
			}
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public ERMEntity getRelatedEntity(String relationship)
	{
		if (relationship != null)
		{
			Collection<ERMEntity> childEntities = this.getChildEntities();
			if (childEntities != null)
			{
				Iterator <ERMEntity> it = childEntities.iterator();
				while (it.hasNext())
				{
					ERMEntity childEntity = it.next();
					// Matching ignores case. Every child is cast to UIERMEntity.
					if (relationship.equalsIgnoreCase((((UIERMEntity)childEntity).getRelationship())))
						return childEntity;
				}				
			}
		}
		return null;
	}

	/**
	 * Get the id of the control creating this entity.
	 * @return String - the div id
	 */
	public String getCreatingControlId()
	{
		return this.creatingControlId;
	}

	/**
	 * Set the creating control for this entity.
	 * @param creatingElement the element
	 */
	public void setCreatingControl(Element creatingElement)
	{
		setupEntity(creatingElement);
	}

	/**
	 * Get the relationship for this entity.
	 * @return the relationship
	 */
	public String getRelationship()
	{
		return relationship;
	}

	public void addCondUISigOption(String sigOptionName ,UIERMAttribute attrWithSigOption)
	{
		Map<UIERMEntity, List<UIERMAttribute>> uiSigOptMap = null;
		// Two-level index: sig option name, then the entity owning the attribute, then its
		// attributes. Adding the same attribute twice leaves one copy.
		if(condUISigOptions == null)
			condUISigOptions = new HashMap<String, Map<UIERMEntity, List<UIERMAttribute>>>();
		else
		{
			uiSigOptMap = condUISigOptions.get(sigOptionName);
		}

		List<UIERMAttribute> attrList = null;
		// The key is the attribute's own entity, which need not be this entity.
		UIERMEntity entity = (UIERMEntity)attrWithSigOption.getEntity();

		if (uiSigOptMap == null)
		{
			uiSigOptMap = new HashMap<UIERMEntity, List<UIERMAttribute>>();
			attrList = new ArrayList<UIERMAttribute>();
			uiSigOptMap.put(entity, attrList);

			condUISigOptions.put(sigOptionName, uiSigOptMap);
		}
		else
		{
			// look up the attributeList based on the entity
			attrList = uiSigOptMap.get(entity);

			if (attrList == null)
			{
				attrList = new ArrayList<UIERMAttribute>();
				uiSigOptMap.put(entity, attrList);
			}
			else if(attrList.contains(attrWithSigOption))
				return;
		}
		attrList.add(attrWithSigOption);
	}
	
	public Map<String, Map<UIERMEntity,List<UIERMAttribute>>> getCondUISigOptions()
	{
		if (condUISigOptions != null)
			return Collections.unmodifiableMap(condUISigOptions);

		// Null, not an empty map, when nothing has been added.
		return null;
	}

	public ERMAttribute addAttribute(ERMAttribute ermAttribute) 
	{	
		
		if(useRMI)// if RMI exist, then add attributes to both, the UIERMEntity and ERMEntity getting used for MboERM object
		{
			ERMAttribute ermAttributeForMbo = new ERMAttribute(ermAttribute.getName());
			ermAttributeForMbo.setRequired(ermAttribute.isRequired());
			ermEntityForMbo.addAttribute(ermAttributeForMbo);
			((UIERMAttribute)ermAttribute).setERMAttributeForRMI(ermAttributeForMbo);
		}
		return super.addAttribute(ermAttribute);
	}

	public ERMEntity getEntityForMbo()
	{
		return useRMI?this.ermEntityForMbo:this;
	}
	
	public void addChildEntity(String relationshipName, ERMEntity childEntity) 
	{
		super.addChildEntity(relationshipName, childEntity);
		if(useRMI)
		{
			String relationship = ((UIERMEntity)childEntity).getRelationship();
			if (relationship != null)
			{
				// The child is mirrored under its own relationship, lowercased, and not under
				// relationshipName. A child with a null relationship is not mirrored.
				ermEntityForMbo.addChildEntity(relationship.toLowerCase(), ((UIERMEntity)childEntity).getEntityForMbo());
			}	
		}
	}

	public void setName(String name)
	{
		// The mirror is null during super() construction, so this check is needed there.
		if(ermEntityForMbo != null)
			ermEntityForMbo.setName(name);
		super.setName(name);
	}
}
