package psdi.common.erm;

import java.io.Serializable;

/**
 * An attribute of an entity of an entity-relationship model, and whether the screen requires
 * a value for it.
 */
public class ERMAttribute implements Serializable
{
    private final String name;
    /**
     * False until setRequired is called.
     */
    private boolean required = false;
    private ERMEntity entity;

    public ERMAttribute(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public boolean isRequired()
    {
        return required;
    }

    public void setRequired(boolean required)
    {
        this.required = required;
    }

    /**
     * The entity the attribute was added to, or null.
     */
    public ERMEntity getEntity()
    {
        return entity;
    }

    /**
     * Set by ERMEntity.addAttribute when it accepts the attribute; an attribute turned away as a
     * duplicate keeps its earlier entity, or null.
     */
    void setEntity(ERMEntity entity)
    {
        this.entity = entity;
    }
}
