/*
 * Builds the hover text for a point in a schedule chart, giving the data set's name, the span from
 * this point's x value to the next point's, and the point's y value. The x values are read as
 * millisecond times and formatted in the user's locale and time zone. The layout follows the
 * mirrored-GUI and bidirectional-text settings.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.interactor;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;

import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.schedule.interactor.IlvScheduleInfoViewInteractor;

import java.util.Date;

public class SKDScheduleInfoViewInteractor extends IlvScheduleInfoViewInteractor {

	protected String getInfoText(IlvDisplayPoint displayPoint) {  
		SKDUtility skdu = SKDUtility.getSKDUtility();				
		IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();
		
		IlvDataSet dataset = displayPoint.getDataSet();
		// The end of the span is the x value at the next index, so each point is shown as the
		// start of a step that lasts until the following point.
		double xDataPlus=displayPoint.getDataSet().getXData(displayPoint.getIndex()+1);
		StringBuffer tipText = new StringBuffer();
		
		String startDate = skdu.getSKDFormat().dateTimeToString(new Date((long)displayPoint.getXData()),skdu.getUserLocale(),skdu.getUserTimeZone());
		String endDate = skdu.getSKDFormat().dateTimeToString(new Date((long)xDataPlus),skdu.getUserLocale(),skdu.getUserTimeZone());
		// The y value is cut to an int, so 3.7 shows as 3.
		String value = (int) displayPoint.getYData() + ""; 
		String dataSetName=dataset.getName();
		String fromTitle=skdu.getMessage("fromTitle");
		String toTitle=skdu.getMessage("toTitle");
		String valueTitle=skdu.getMessage("valueTitle");
		
		if(skdu.isBIDIEnabled())
		{
			String fromdirection = ganttConfigInfo.getActivityPropertyInfo("startTime").getTextDirection();
			String todirection   = ganttConfigInfo.getActivityPropertyInfo("endTime").getTextDirection();		
			startDate = skdu.enforceBidiDirection(startDate, fromdirection);
			endDate = skdu.enforceBidiDirection(endDate, todirection);
			String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection(); 
			// The value and data set name get a direction only when an instance text direction is
			// set.
			if(instDir!=null)
			{
				value=skdu.enforceBidiDirection(value, instDir);
				dataSetName=skdu.enforceBidiDirection(dataSetName, instDir);
			}			
		}
		
		// Mirrored with bidi gives right-aligned "title :value" lines. Mirrored without bidi puts
		// each value before its title. Otherwise lines read left to right.
		if(skdu.isGUIMirrored())
		 {				
		if(skdu.isBIDIEnabled())
		 {
			tipText.append("<HTML>");
			tipText.append("<p style='text-align:right'>" +dataSetName+ "<br>");
			tipText.append( fromTitle +" :"+startDate + "<br>");
			tipText.append( toTitle +" :"+endDate + "<br>");
			tipText.append( valueTitle +" :"+value +"</p>");
			tipText.append("</HTML>");
		 }
		else
		 {
			tipText.append("<HTML>");
			tipText.append("<p style='text-align:right'>" +dataSetName+ "<br>");
			tipText.append(startDate + " :"+fromTitle + "<br>");
			tipText.append(endDate + " :"+ toTitle + "<br>");
			tipText.append(value +" :"+valueTitle +"</p>");
			tipText.append("</HTML>");
		  }									
		 }
		else{					


			// This layout takes the name straight from the data set, without the bidi wrapping
			// applied above.
			tipText.append("<HTML>").append(dataset.getName()).append("<br>");

			tipText.append(fromTitle).append(": ").append(startDate).append("<br>");
			tipText.append(toTitle).append(": ").append(endDate).append("<br>");

			tipText.append(valueTitle).append(": ").append(value).append("</HTML>");
		}

		
		
		return tipText.toString();
	}
}
