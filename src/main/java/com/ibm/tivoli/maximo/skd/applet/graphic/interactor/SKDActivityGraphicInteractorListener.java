/*
 * Shows a tooltip-style popup with an activity's name, duration, start and end while an interactor
 * updates its bar in the Gantt sheet, and hides it otherwise. activityGraphicUpdated builds the
 * text through getToolTipText and places it with showDurationPopup, which keeps one popup at a
 * time in the durationPopup field. After each event the table of the current view's chart is
 * repainted.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

import com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;

import ilog.views.IlvGraphic;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.event.ActivityGraphicInteractorEvent;
import ilog.views.gantt.event.ActivityGraphicInteractorListener;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.swing.IlvJTable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * ActivityGraphicInteractorListener that displays the detail information of an activity bar in a popup
 */
public class SKDActivityGraphicInteractorListener implements ActivityGraphicInteractorListener {
	
	/**
	 * Switch control for the duration popup
	 */
	Popup durationPopup = null;

	/**
	 * Called when an activity graphic is updated by an interactor; shows or hides the duration popup.
	 */
	public void activityGraphicUpdated(ActivityGraphicInteractorEvent event) {
		
		/*
		 * If the status is 0 or 1, get some details
		 */
		if (event.getStatus() == 0 || event.getStatus() == 1) {
			// Only status values 0 and 1 show the popup; any other status hides a popup that is
			// open.
			IlvGanttSheet gSheet = event.getGanttSheet();
			IlvGraphic activityGraphic = event.getActivityGraphic();
			String tooltipText = getToolTipText(activityGraphic);
			/*
			 * If the component is an activity graphic and there is some details, then show
			 */
			if(activityGraphic instanceof IlvActivityGraphic && (tooltipText != null) && !tooltipText.equals("")) {
				
				// The popup goes to a fixed screen point a quarter of the sheet's width in from
				// its left edge and halfway down, not to the mouse position.
				Point p = gSheet.getLocationOnScreen();
				p.x += gSheet.getWidth()/4;
				p.y += gSheet.getHeight()/2;
				showDurationPopup(event.getGanttSheet(), tooltipText, p.x, p.y);
			} 
		} else if(durationPopup != null) {
			/*
			 * If not then just remove the popup window
			 */
			durationPopup.hide();
		}
		
		// Runs for every event whatever its status, so the table is repainted while the bar
		// changes.
		SKDUtility skdu = SKDUtility.getSKDUtility();
		IlvGanttChart gChart = (IlvGanttChart) skdu.getApplet().getViewer().getCurrentView().getSecondaryComponent();
		IlvJTable table = gChart.getTable();
		if (table != null)
			table.repaint();
	}

	/**
	 * Returns null for anything that is not an activity graphic; otherwise returns an HTML string
	 * whose layout depends on the mirrored-GUI and bidirectional-text settings.
	 */
	public String getToolTipText(IlvGraphic ag) {
		String tipText  = null;
		if (ag instanceof IlvActivityGraphic) {
			IlvActivity activity = ((IlvActivityGraphic)ag).getActivity();
			IlvGeneralActivity gActivity = (IlvGeneralActivity) activity;
			
			SKDUtility skdu = SKDUtility.getSKDUtility();

			IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
			String durationTitle = null;
			
			IMXActivityPropertyInfo durationInfo = ganttConfigInfo.getActivityPropertyInfo("MXDURATION");
			// The duration heading comes from the MXDURATION property info when present, else from
			// the message bundle.
			if(durationInfo != null)
				durationTitle = durationInfo.getTitle();
			else  // if user does not have access to mxduration
				durationTitle = skdu.getMessage("duration");
			
			String startTitle = ganttConfigInfo.getActivityPropertyInfo("startTime").getTitle();
			String endTitle = ganttConfigInfo.getActivityPropertyInfo("endTime").getTitle();
			
			Date startTime = (Date)gActivity.getProperty("startTime");
			Date endTime = (Date)gActivity.getProperty("endTime");
			
			// A missing property counts as not interruptible.
			Boolean bInterruptable = (Boolean) gActivity.getProperty("_INTERRUPTIBLE");
            boolean isInterruptable = false;
            if (bInterruptable != null)
            	isInterruptable = bInterruptable.booleanValue();
			
			
			String start = skdu.getSKDFormat().dateTimeToDisplayString(startTime,skdu.getUserLocale(),skdu.getUserTimeZone());
			String end = skdu.getSKDFormat().dateTimeToDisplayString(endTime,skdu.getUserLocale(),skdu.getUserTimeZone());
			double durationInDouble = 0.0;
			
			try{
				// The duration is the span from start to end, and for interruptible activities the
				// non-working hours inside that span are subtracted. If either call throws, the
				// value stays as it was at that point, 0.0 or the unreduced span.
				durationInDouble = SKDActivityDuration.getSKDActivityDuration().durationBetweenTwoDates(startTime,endTime,skdu.getSKDFormat(),skdu.getUserLocale());
                if (isInterruptable) {
                    double nwTime = SKDActivityDuration.getSKDActivityDuration().getNonWorkingHoursBetweenStartAndEndDates(startTime,endTime);
                    durationInDouble -= nwTime; 
                }
			} catch (Exception e) {
				// the duration is left as computed so far
			}
			tipText = gActivity.getName();
			String durationTxt = skdu.getSKDFormat().doubleToDuration(durationInDouble);
			String name = gActivity.getName();

			// With bidirectional text on, the name and dates are wrapped in their configured
			// directions, and the duration is wrapped only when an instance direction is set.
			if(skdu.isBIDIEnabled())
			{
				String fromdirection = ganttConfigInfo.getActivityPropertyInfo("startTime").getTextDirection();
				String todirection   = ganttConfigInfo.getActivityPropertyInfo("endTime").getTextDirection();
				String nameDir = ganttConfigInfo.getActivityPropertyInfo("name").getTextDirection();
				name = skdu.enforceBidiDirection(name, nameDir);
				start=skdu.enforceBidiDirection(start, fromdirection);
				end=skdu.enforceBidiDirection(end, todirection);
				String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection(); 
				if(instDir!=null)
				  durationTxt=skdu.enforceBidiDirection(durationTxt, instDir);
				
			}
			// There are three layouts. Mirrored with bidi right-aligns "title:value" lines and
			// uses the direction-wrapped name. Mirrored without bidi right-aligns lines with each
			// value before its title. Otherwise lines read left to right as name, "<duration
			// title>:<text>", "<start title>: <date>", "<end title>: <date>", using the plain
			// activity name.
			if(skdu.isGUIMirrored())
			 {			
				if(skdu.isBIDIEnabled())
				{
					tipText="<HTML><p align=\"right\">"+name+"<br>";
					tipText+=durationTitle+":"+durationTxt+"<br>"+startTitle+" :"+start+"<br>"+endTitle+" :"+end+"</p></HTML>"; 
				}
			 else
			 {
				tipText="<HTML><p align=\"right\">"+tipText+"<br>";
				tipText+=durationTxt+":"+durationTitle+"<br>"+start+" :"+startTitle+"<br>"+end+" :"+endTitle+"</p></HTML>";
			 }	
			}
			else
		 {
				tipText="<HTML>"+tipText+"<br>";
				tipText+=durationTitle+":"+durationTxt+"<br>"+startTitle+": "+start+"<br>"+endTitle+": "+end+"</HTML>";
		 }
			}
		return tipText;
	}
		
	private void showDurationPopup(Component owner, String strtooltip, int x, int y) {
		PopupFactory factory = PopupFactory.getSharedInstance();
		JToolTip tooltip = new JToolTip();
		tooltip.setTipText(strtooltip);
		
		// Hiding the previous popup first keeps only one on screen; the field then refers to the
		// new one.
		if(durationPopup != null)
			durationPopup.hide();
		
		durationPopup = factory.getPopup(owner,tooltip,x,y);
		
		// A click on the tooltip closes whichever popup the field holds at that moment.
		tooltip.addMouseListener( new MouseAdapter(){
			public void mouseClicked(MouseEvent evt) {				
				durationPopup.hide();				
			}
		});
		
		durationPopup.show();
	}
}
