package psdi.common.erm;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entity of an entity-relationship model of what a screen shows: a named object with the
 * attributes shown of it and, by relationship name, the child entities reached from it.
 */
public class ERMEntity implements Serializable
{
    private String name;
    private ERMEntity parentEntity;
    /**
     * Keyed by the upper-cased name so lookups ignore letter case; the LinkedHashMap keeps the
     * order of adding, which getAttributes returns.
     */
    private final Map<String, ERMAttribute> attributes = new LinkedHashMap<String, ERMAttribute>();
    /**
     * Keyed like attributes: upper-cased relationship name, in the order the children were added.
     */
    private final Map<String, ERMEntity> childEntities = new LinkedHashMap<String, ERMEntity>();

    public ERMEntity()
    {
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Adds the attribute, or returns the one of the same name (any letter case) already added.
     */
    public ERMAttribute addAttribute(ERMAttribute attribute)
    {
        // A null attribute name throws here.
        String key = attribute.getName().toUpperCase();
        ERMAttribute existing = attributes.get(key);
        // The first attribute of a name wins; the later one is not attached to this entity, so
        // callers should use the returned instance.
        if (existing != null)
            return existing;
        attribute.setEntity(this);
        attributes.put(key, attribute);
        return attribute;
    }

    /**
     * The attribute of the name (any letter case), or null where none is added.
     */
    public ERMAttribute getAttribute(String name)
    {
        return name == null ? null : attributes.get(name.toUpperCase());
    }

    public Collection<ERMAttribute> getAttributes()
    {
        // A read-only view: it follows later additions but cannot change the map.
        return Collections.unmodifiableCollection(attributes.values());
    }

    /**
     * Adds the child entity under the relationship name, this entity becoming its parent.
     */
    public void addChildEntity(String relationshipName, ERMEntity childEntity)
    {
        // A relationship name already used replaces the earlier child, which still names this
        // entity as its parent.
        childEntity.parentEntity = this;
        childEntities.put(relationshipName.toUpperCase(), childEntity);
    }

    /**
     * The child entity of the relationship name (any letter case), or null.
     */
    public ERMEntity getChildEntity(String relationshipName)
    {
        return relationshipName == null ? null : childEntities.get(relationshipName.toUpperCase());
    }

    public Collection<ERMEntity> getChildEntities()
    {
        return Collections.unmodifiableCollection(childEntities.values());
    }

    /**
     * The entity this one was added to as a child, or null for the root.
     */
    public ERMEntity getParentEntity()
    {
        return parentEntity;
    }
}
