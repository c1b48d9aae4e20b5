/*
 * Keeps resource views as tabs of a tabbed pane and saves the selected tab index in the shared
 * gantt config changes so it can be restored. Adding a view records its tab index and view in a
 * map and activates the first view added. A tab change deactivates the previously selected view,
 * activates the new one and hands the new index to the config manager to send. attachModel reads
 * the saved index back and selects that tab if it exists.
 */
package com.ibm.tivoli.maximo.skd.applet.resview;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;

import java.awt.Component;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ResourceViewContainer {

    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Keys are the tab positions when each view was added; add always appends, so these positions
     * stay in line with the tabs.
     */
    private HashMap<Integer, ResourceView> resourceViews = new HashMap<Integer, ResourceView>(); //index->ResourceView.

    public static final String CONFIGPROPERTY_RESVIEW_SELECTEDTABINDEX = "RESVIEW_SELECTEDTABINDEX";
    
    /**
     * Index of the view the listener last activated; starts at 0 to match the first view, which
     * addResourceViewComponent activates itself.
     */
    private int prevSelectedIndex = 0;

    public ResourceViewContainer() {
        tabbedPane.addChangeListener(new TabChangeListener());
    }

    public void addResourceViewComponent(String title, Component resViewComp,
            Icon icon, String desc, ResourceView resView) {
        tabbedPane.add(resViewComp);
        // The index is looked up after adding because the pane decides the position; for example,
        // the third view added gets index 2.
        int newTabIndex = tabbedPane.indexOfComponent(resViewComp);
        tabbedPane.setTitleAt(newTabIndex, title);
        tabbedPane.setIconAt(newTabIndex, icon);
        tabbedPane.setToolTipTextAt(newTabIndex, desc);
        resourceViews.put(new Integer(newTabIndex), resView);        
        // The pane selects its first tab inside add, before the put above, so the listener finds
        // no view then; this call activates the first view instead.
        if(resourceViews.size() == 1) { //first one
            resView.activate();
        }
    }

    public void attachModel(AppletGanttModel gantModel) {
        GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
        GanttConfigChanges configChanges = configManager.getGanttConfigChanges();
        if(configChanges != null) {
            // The cast expects an Integer, which is what TabChangeListener stores under this
            // property.
            Integer selTabIndex = (Integer) configChanges.getPropertyValue(CONFIGPROPERTY_RESVIEW_SELECTEDTABINDEX);
            if(selTabIndex != null) {
                int selectedTabIndex = selTabIndex.intValue();
                // Ignores an index saved when more tabs existed, for example a saved 2 when only
                // tabs 0 and 1 are present.
                if(tabbedPane.getTabCount() > selectedTabIndex) {
                    // Changing the selection fires TabChangeListener, which switches the active
                    // view and writes the same index back.
                    tabbedPane.setSelectedIndex(selectedTabIndex);
                }
            }
        }
    }

    //===================================================
    class TabChangeListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            JTabbedPane pane = (JTabbedPane) e.getSource();
            int selectedIndex = pane.getSelectedIndex();
            // -1 means no tab is selected, so there is nothing to record or activate.
            if(selectedIndex < 0) return;

            GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
            GanttConfigChanges configChanges = configManager.getGanttConfigChanges();
            // Without config changes the index is not saved, but the views are still switched
            // below.
            if(configChanges != null) {
                configManager.getGanttConfigChanges().setPropertyValue(CONFIGPROPERTY_RESVIEW_SELECTEDTABINDEX, new Integer(selectedIndex));
                configManager.applyChanges();
            }

            // The old view is deactivated before the new one is activated.
            ResourceView prevResView = resourceViews.get(new Integer(prevSelectedIndex));
            if(prevResView != null) {
            	prevResView.deactivate();
            }
            
            prevSelectedIndex = selectedIndex;
            
            ResourceView curResView = resourceViews.get(new Integer(selectedIndex));
            if(curResView != null) {
            	curResView.activate();
            }            
        }
    }

    /**
     * With exactly one tab the pane is bypassed and that view's component is returned, so no tab
     * header is shown; with no tabs the empty pane is returned.
     */
    public Component getResourceViewContainerComponent() {
        if(tabbedPane.getTabCount() > 1) {
            return tabbedPane;
        } else if(tabbedPane.getTabCount() == 1) {
            return tabbedPane.getComponentAt(0);
        } else {
            //no tabs
            return tabbedPane;
        }
    }

    /**
     * Maps no selection (-1) to 0 so callers always get a usable key for resourceViews.
     */
    public int getSelectedIndex() {
        int selectedIndex = tabbedPane.getSelectedIndex();
        if(selectedIndex < 0) return 0;
        
        return selectedIndex;
    }
    
    public ResourceView getSelectedResourceView() {
        int selectedIndex = getSelectedIndex();
        return resourceViews.get(new Integer(selectedIndex));
    }
}
