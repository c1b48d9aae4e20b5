/*
 * Renders activities through a single inner milestone symbol added in the constructor. That symbol
 * picks its color from the activity's read-only, status or priority properties and switches to a
 * violation color when a constraint flag is set. Each registered milestone extension draws before
 * the base symbol paints. The tooltip combines the name and start time with any text the
 * extensions return.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.ext.SKDActivityMilestone;
import com.ibm.tivoli.maximo.skd.applet.ext.SKDViewerAppletExtensionManager;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Date;
import java.util.Iterator;

/**
 * Composite renderer that draws activities as a custom milestone symbol.
 */
public class CustomMilestoneRenderer 
	extends IlvActivityCompositeRenderer {
	
	/**
	 * The composite holds only this symbol, so all milestone drawing and tooltips go through
	 * CustomMilestone.
	 */
	public CustomMilestoneRenderer() {
		IlvActivitySymbol milestone = new CustomMilestone();    
		addRenderer(milestone);
	}
	
	/**
	 * Milestone symbol colored by status or priority, with extension hooks
	 * for drawing and tooltips.
	 */
	public class CustomMilestone extends IlvActivitySymbol {
		
		SKDUtility skdu = SKDUtility.getSKDUtility();
		
		/**
		 * Name and start time, in the user's time zone, form the base text, right-aligned when the
		 * GUI is mirrored; each extension's text is appended on its own line, and the result is
		 * wrapped in HTML.
		 */
		public String	getToolTipText(IlvActivityGraphic ag,
		                                   IlvPoint p, IlvTransformer t) {
			IlvActivity activity = ag.getActivity();
			IlvGeneralActivity gActivity = (IlvGeneralActivity)activity;

			Date startTime = ((Date)gActivity.getProperty("startTime"));
			String start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
				
			String tipText = gActivity.getName();

			if (skdu.isGUIMirrored()) {
				tipText = "<p align=\"right\">" + tipText + "<br>" +
			 		start + "</p>";
			} else {
				tipText = tipText + "<br>" + start;
			}

			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
    		Iterator<SKDActivityMilestone> activityBarIterator = extMgr.getActivityMilestoneRenderers();
    		while (activityBarIterator.hasNext()) {
    			SKDActivityMilestone skdActivityBar = activityBarIterator.next();
    			String extTipText = skdActivityBar.getToolTipText(this, ag, p, t);
    			// Null or whitespace-only extension text is skipped so no empty lines are added.
    			if (extTipText!=null && extTipText.trim().length()>0) {
    				tipText += "<br>" + extTipText;
    			}
    		}
			
			tipText = "<HTML>" + tipText + "</HTML>";
			return tipText;
		}
			
		public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t) {
			this.setShape(2);
			IlvActivity activity = ag.getActivity();
			IlvGeneralActivity activityBringProcessed = (IlvGeneralActivity)activity;

			String status = (String)activityBringProcessed.getProperty("_INTERNALSTATUS");
			String priority = (String)activityBringProcessed.getProperty("_PRIORITY");
			String datagroupname = (String)activityBringProcessed.getProperty("_DATAGROUPNAME");
			Boolean isreadonly = (Boolean)activityBringProcessed.getProperty("_READONLY");
			Color[] colors = null;
			// Read-only takes precedence; otherwise usingStatusColors chooses between the status
			// and priority color sets, keyed by data group.
			if (isreadonly!=null && isreadonly.booleanValue()) {
				colors = skdu.getStatusColors("readonly", datagroupname);
			} else {
			  if (skdu.usingStatusColors()) {
			  	colors = skdu.getStatusColors(status, datagroupname);
			  } else {
			  	colors = skdu.getPriorityColors(priority, datagroupname);
			  }
			}

			// A TRUE flag sets the foreground from the viewer property
			// "<datagroup>.violated.background", with "ff4444" as the default; the group name is
			// lowercased, or "workorder" is used when it is missing; any other case uses
			// colors[0].
			Object v = activityBringProcessed.getProperty("_SNEFLNCONSTRAINTVIOLATED");
			if (v!=null) {
				Boolean b = (Boolean)v;
				if (b.equals(Boolean.TRUE)) {
					if (datagroupname!=null) {
						datagroupname = datagroupname.toLowerCase();
					} else {
						datagroupname = "workorder";
					}
					this.setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname + ".violated.background","ff4444")));
				} else {
					this.setForeground(colors[0]);
				}
			} else {
				this.setForeground(colors[0]);
			}
			
			// Iterate through each custom rendering
			SKDViewerAppletExtensionManager extMgr = SKDViewerAppletExtensionManager.getSKDViewerAppletExtensionManager();
    		// Extensions receive this symbol before super.draw, so changes they make to it, such
    		// as its color, apply to the base drawing, and the base symbol is painted over
    		// anything they draw.
    		Iterator<SKDActivityMilestone> activityMilestoneIterator = extMgr.getActivityMilestoneRenderers();
    		while (activityMilestoneIterator.hasNext()) {
    			SKDActivityMilestone skdActivityBar = activityMilestoneIterator.next();
    			skdActivityBar.draw(this, dst, ag, t);    		
    		}
			
			super.draw(dst,ag, t);		
		}
	}
}
