// Stand-in for outside code: walks over the activity or resource tree of a Gantt model, of a
// Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IlvGanttModelUtil
{
    /** The activities, each before its children. */
    public static Iterator activityPreorderIterator(IlvGanttModel model)
    {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        if (model.getRootActivity() != null)
            preorder(model, model.getRootActivity(), list);
        return list.iterator();
    }

    private static void preorder(IlvGanttModel model, IlvActivity activity, List<IlvActivity> list)
    {
        list.add(activity);
        int count = model.getChildActivityCount(activity);
        for (int i = 0; i < count; i++)
            preorder(model, model.getChildActivity(activity, i), list);
    }

    /** The node and the nodes below it, level by level. */
    public static Iterator breadthFirstIterator(IlvGanttModel model, IlvHierarchyNode node)
    {
        List<IlvHierarchyNode> list = new ArrayList<IlvHierarchyNode>();
        if (node == null)
            return list.iterator();
        LinkedList<IlvHierarchyNode> queue = new LinkedList<IlvHierarchyNode>();
        queue.add(node);
        while (!queue.isEmpty())
        {
            IlvHierarchyNode n = queue.removeFirst();
            list.add(n);
            if (n instanceof IlvActivity)
            {
                IlvActivity a = (IlvActivity) n;
                for (int i = 0; i < model.getChildActivityCount(a); i++)
                    queue.add(model.getChildActivity(a, i));
            }
            else
            {
                IlvResource r = (IlvResource) n;
                for (int i = 0; i < model.getChildResourceCount(r); i++)
                    queue.add(model.getChildResource(r, i));
            }
        }
        return list.iterator();
    }

    public static boolean hasChildren(IlvGanttModel model, IlvHierarchyNode node)
    {
        return model != null && model.getChildCount(node) > 0;
    }
}
