package psdi.iface.mic;

import psdi.iface.mos.MosDetailInfo;

/**
 * An object structure (MAXINTOBJECT): its top object with the objects below it, the class that
 * processes its inbound messages (CLASSNAME, a MicSetIn) and the one that makes its outbound
 * messages (DEFCLASS, a MicSetOut).
 */
public class ObjectStructureInfo
{
    private final String name;
    private final String processClass;
    private final String defClass;
    /**
     * ObjectStructureCache stores a structure only with a top object, so for those this is never
     * null.
     */
    private final MosDetailInfo primary;

    /**
     * Package-private, so structures are made within this package, as ObjectStructureCache does.
     */
    ObjectStructureInfo(String name, String processClass, String defClass, MosDetailInfo primary)
    {
        this.name = name;
        this.processClass = processClass;
        this.defClass = defClass;
        this.primary = primary;
    }

    public String getName()
    {
        return name;
    }

    public String getProcessClass()
    {
        return processClass;
    }

    public String getDefClass()
    {
        return defClass;
    }

    public MosDetailInfo getPrimary()
    {
        return primary;
    }
}
