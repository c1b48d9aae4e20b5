package com.ibm.tivoli.maximo.skd.applet.graphic.timeindicator;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.IlvGraphic;
import ilog.views.gantt.graphic.timeindicator.IlvFixedTimeIndicator;

import java.util.Date;

/**
 * <p>Title: CustomFixedTimeIndicator</p>
 * <p>Description: Fixed time indicator with a localized date/time tooltip</p>
 */


public class CustomFixedTimeIndicator extends IlvFixedTimeIndicator {

	/**
	 * @param dateValue Date
	 * @param line IlvGraphic
	 * @param label String
	 */
	public CustomFixedTimeIndicator(Date dateValue, IlvGraphic line, String label) {
		// Passes the date, line graphic and label straight to the library indicator.
		super(dateValue, line, label);
	}
	
	// Function for displaying tooltip
	public String getToolTipText()
	{
		SKDUtility skdu = SKDUtility.getSKDUtility();
		String tipText = "";
		
		// Mirrored layout puts the date first in a right-aligned HTML paragraph; otherwise plain
		// text reads "description : date".
		if (skdu.isGUIMirrored()) 
			tipText = "<HTML><p align=\"right\">"
				+ SKDUtility.getSKDUtility().getSKDFormat().dateTimeToDisplayString(getTime(), skdu.getUserLocale(), skdu.getUserTimeZone())
				+ " : " + this.getDescription() + "</p></HTML>";
		else
			tipText = this.getDescription() + " : "
				+ SKDUtility.getSKDUtility().getSKDFormat().dateTimeToDisplayString(getTime(), skdu.getUserLocale(), skdu.getUserTimeZone());
			
		
		return tipText;		
	}

}
