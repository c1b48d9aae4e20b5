/*
 * Draws summary activities in the ILOG Gantt chart as a main bar plus a start symbol and an end
 * symbol, with colours and HTML tooltips for each part. The outer renderer builds an
 * IlvActivitySummary in its constructor and plugs three inner composite renderers into it. Each
 * inner renderer adds one ILOG bar or symbol whose draw and tooltip methods are overridden. Every
 * overridden method casts the activity to IlvGeneralActivity and reads named properties such as
 * startTime, endTime, _DATAGROUPNAME and the _CPM values. Formatting, messages, locale, time zone,
 * colours and text direction come from the shared SKDUtility singleton, and each tooltip is laid
 * out in one of three ways: left to right, mirrored with bidirectional support, or mirrored
 * without it.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.util.SKDActivityDuration;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;

import ilog.views.IlvPoint;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityCompositeRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySummary;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.awt.Graphics;
import java.util.Date;

/**
 * The summary object is the only child this composite adds, so everything drawn for a summary
 * activity, and every tooltip, passes through the main bar and the two symbols configured below.
 */
public class CustomSummaryRenderer extends IlvActivityCompositeRenderer {

	/**
	 * Assigned once by initializeSummary during construction and then held for the renderer's
	 * lifetime; it owns the three custom sub-renderers.
	 */
	IlvActivitySummary summary;
	

	public CustomSummaryRenderer() {
		super();
		// Runs after super() so the composite is fully built before the summary is added to it; a
		// subclass that overrides initializeSummary changes what this renderer draws.
		this.initializeSummary();		
	}
	
	/**
	 * This method instantiates the IlvActivitySummary class 
	 * and configures the sub-graphical objects that describe
	 * the summary activity.
	 */
	 protected void initializeSummary() {		 	
		// Create the Summary graphical object
		summary = new IlvActivitySummary();
		// Set custom rendering
		summary.setMainBar(new CustomSummaryMainRenderer());
		// The start and end renderers are composites that each wrap a single IlvActivitySymbol,
		// placed at the activity's start time and end time respectively.
		summary.setStartSymbol(new CustomSummaryStartRenderer());
		summary.setEndSymbol(new CustomSummaryEndRenderer());

		// Without this call the summary, and therefore all three custom parts, would never be
		// painted or asked for tooltips.
		this.addRenderer(summary);
	 }

	/**
	 * This class describes a custom representation for the
	 * main bar of a summary activity, drawn as an activity bar
	 * coloured according to the activity's data group.
	 */
	 class CustomSummaryMainRenderer extends IlvActivityCompositeRenderer {
			
			/**
			 * Fetched once when this renderer is created and read by MyActivityBar.draw; the
			 * tooltip methods fetch the singleton again into a local on each call.
			 */
			SKDUtility skdu = SKDUtility.getSKDUtility();
		 
		 
			public CustomSummaryMainRenderer()
			// Initialize the top-level renderers
			{
				// MyActivityBar supplies both the per-group colours and the three tooltip regions,
				// so the bar added here is the whole visible body of the summary.
				IlvActivityBar mainBar = new MyActivityBar();
				// Add to the summary
				this.addRenderer(mainBar);
			}

			/**
			 * Overrides the bar's colours on every draw and its centre, start-edge and end-edge
			 * tooltips.
			 */
			class MyActivityBar extends IlvActivityBar{
				public MyActivityBar(){
					super();
				}
					
				/**
				 * Builds the tooltip over the body of the bar: name, duration, start and end, plus
				 * four critical path lines when either late date is present.
				 */
				public String getToolTipCenterText( IlvActivityGraphic ag, IlvPoint p, IlvTransformer t )
				{
					IlvActivity activity = ag.getActivity();
					// The cast requires the Gantt model to hold IlvGeneralActivity instances; any
					// other activity type throws ClassCastException here.
					IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
					Object objectName = gActivity.getProperty("_OBJECTNAME");
					Object grpName = gActivity.getProperty("_DATAGROUPNAME");
					
					SKDUtility skdu = SKDUtility.getSKDUtility();
					
					IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

					final String EMPTY = "";
	                String tipText = gActivity.getName();
	                // Start and end titles come from the Gantt configuration's property info,
	                // while the duration and CPM titles further down come from message keys
	                // through getMessage.
	                String startTitle = ganttConfigInfo.getActivityPropertyInfo(
	            			"startTime").getTitle();
	                String endTitle = ganttConfigInfo.getActivityPropertyInfo(
	            			"endTime").getTitle();
	                // startTime and endTime are cast to Date, so these properties must hold Date
	                // values or be null.
	                Date startTime = (Date)gActivity.getProperty("startTime");
	                Date endTime = (Date)gActivity.getProperty("endTime");
	                
	                String start=EMPTY, end= EMPTY, durationTxt;
	                	
					// PM objects are shown in the user time zone as well
	                 if( SKDUtility.getSKDUtility().areServerAndUserTZDifferent()&&
	                 	((objectName!=null && objectName.equals("PM"))||(grpName!=null && grpName.equals("PM")))){
	                		start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                		end = skdu.getSKDFormat().dateTimeToDisplayString(endTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                }
	                else {                
	                    start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                    end  = skdu.getSKDFormat().dateTimeToDisplayString(endTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                }
	                   
	                // The duration starts at zero and stays zero when the calculation throws, so
	                // the tooltip still shows a formatted duration instead of failing.
	                double durationInDouble = 0;
	                try
	    			{
	        			// The duration is computed from the two dates using the shared format
	        			// object and the user locale, then turned back into display text with
	        			// doubleToDuration.
	        			durationInDouble = SKDActivityDuration.getSKDActivityDuration().durationBetweenTwoDates(startTime,endTime,skdu.getSKDFormat(),skdu.getUserLocale());
	    			}
	    			catch(Exception e)
	    			{
	    				// something wrong in getting duration between two dates;
	    				// the duration stays 0
	    			}

	    			String durationTitle = skdu.getMessage("duration");
	    			// Use the SKDUtility to convert the duration to the proper pattern. 
	    			durationTxt = skdu.getSKDFormat().doubleToDuration(durationInDouble);
	                    				                            	
	                // The CPM properties are optional; when both late dates are absent the tooltip
	                // leaves out the critical, float, latest start and latest finish lines.
	                Date latestStartDate = (Date)gActivity.getProperty("_CPMLATESTART");
	                Date latestFinishDate = (Date)gActivity.getProperty("_CPMLATEFINISH");
	                IlvDuration cpmfloat = (IlvDuration)gActivity.getProperty("_CPMFLOAT");
	                Boolean bCritical = (Boolean)gActivity.getProperty("_CPMCRITICAL");
	                                
	                // Float defaults to zero when _CPMFLOAT is absent or its conversion throws, so
	                // a formatted zero duration is shown in that case.
	                double cpmfloatdouble = 0;
	                try
	    			{
	                	if(cpmfloat != null)
	                		cpmfloatdouble = skdu.IlvDurationToDouble(cpmfloat);
	    			}
	    			catch(Exception e)
	    			{
	    				// something wrong in getting float;
	    				// the float stays 0
	    			}
	    			
	    			// Late dates stay null unless their property is present, and the critical flag
	    			// stays false when _CPMCRITICAL is absent.
	    			String latestStart=null, latestFinish = null, cpmcritical;
	    			boolean isCoritical = false;
	    			String cpmfloatStr = skdu.getSKDFormat().doubleToDuration(cpmfloatdouble);
	    			
	    			if(latestStartDate != null)
	    				latestStart = skdu.getSKDFormat().dateTimeToDisplayString(latestStartDate, skdu.getUserLocale(), skdu.getUserTimeZone());
	    			if(latestFinishDate != null)
	    				latestFinish = skdu.getSKDFormat().dateTimeToDisplayString(latestFinishDate, skdu.getUserLocale(), skdu.getUserTimeZone());
					if(bCritical != null)
						isCoritical = bCritical.booleanValue();
					
					// The critical flag is rendered through the locale-aware formatter, so the
					// tooltip shows localized text rather than true or false.
					cpmcritical = skdu.getSKDFormat().booleanToString(isCoritical, skdu.getUserLocale());
					
					// These four titles come from the message catalogue, unlike startTitle and
					// endTitle, which come from the Gantt configuration.
					String latestStartTitle = skdu.getMessage("lateststart");
					String latestFinishTitle = skdu.getMessage("latestfinish");
					String floatTitle = skdu.getMessage("float");
					String criticalTitle = skdu.getMessage("critical");
					
					String name = gActivity.getName();
					
					// Labels are wrapped with direction markers only when bidirectional text is
					// enabled: start and latest start take the startTime direction, end and latest
					// finish take the endTime direction, and the name takes the name direction.
					if(skdu.isBIDIEnabled()){
						String fromdirection = ganttConfigInfo.getActivityPropertyInfo(
								"startTime").getTextDirection();
						
		                String todirection = ganttConfigInfo.getActivityPropertyInfo(
		                		"endTime").getTextDirection();

		                String nameDir = ganttConfigInfo.getActivityPropertyInfo(
		        				"name").getTextDirection();
		                
		                //enforce the direction for every label to ensure that character ordering is preserved within a label 
		                // irrespective of its alignment within a tooltip.
		                latestStart = skdu.enforceBidiDirection(latestStart, fromdirection);
		                latestFinish = skdu.enforceBidiDirection(latestFinish, todirection);
		                start = skdu.enforceBidiDirection(start, fromdirection);
		                end  = skdu.enforceBidiDirection(end, todirection);
		                
		                name = skdu.enforceBidiDirection(name, nameDir);
		                
		                // enforce the instance text direction on the remaining values
		                String instDir = skdu.getApplet().getSKDUserLocaleData().getInstanceTextDirection();
	                	
		                if(instDir!=null){		                
		                	cpmcritical = skdu.enforceBidiDirection(cpmcritical, instDir);
		                	cpmfloatStr = skdu.enforceBidiDirection(cpmfloatStr, instDir);
		                	durationTxt = skdu.enforceBidiDirection(durationTxt, instDir);
		                }
					}  
					
	
					// without latest start and latest finish values the critical path lines are left out
					if(latestStartDate==null && latestFinishDate==null){						
						// Mirrored with BIDI uses a CSS right-aligned paragraph and the
						// direction-wrapped name; mirrored without BIDI right-aligns with the
						// align attribute and writes each line as value first, then " :" and the
						// title, so that it reads right to left; unmirrored output is plain
						// left-to-right HTML.
						if(skdu.isGUIMirrored()){
							if(skdu.isBIDIEnabled()){
								tipText="<HTML><p style='text-align:right'>"+name + "<br>"+durationTitle + " :"+durationTxt+"<br>" + startTitle + " :" + start + "<br>"+endTitle + " :"+end+"</p></HTML>";
							}
							else{							
								// For example, a duration line here becomes "<duration text>
								// :<Duration title>", the reverse of the unmirrored "<Duration
								// title> :<duration text>".
								tipText = "<HTML><p align=\"right\">"+tipText + "<br>"+durationTxt + " :"+durationTitle+"<br>" + start + " :" + startTitle + "<br>"+end + " :"+endTitle+"</p></HTML>";
							}
						}
						else
							tipText = "<HTML>" + tipText + "<br>"+durationTitle + " :"+durationTxt+"<br>" + startTitle + ": " + start + "<br>"+endTitle + ": "+end+"</HTML>";					
					}
					else{
						// With at least one late date, the four CPM lines (critical, float, latest
						// start, latest finish) come before duration, start and end, in the same
						// three layouts as the branch above.
						if(skdu.isGUIMirrored()){
							if(skdu.isBIDIEnabled()){
								tipText="<HTML><p style='text-align:right'>"+name + "<br>"+criticalTitle + " :"+cpmcritical+"<br>"+floatTitle + " :"+cpmfloatStr+"<br>"+latestStartTitle + " :"+latestStart+"<br>"+latestFinishTitle + " :"+latestFinish+"<br>"+durationTitle + " :"+durationTxt+"<br>" + startTitle + " :" + start + "<br>"+endTitle + " :"+end+"</p></HTML>";
							}
							else{
								tipText = "<HTML><p align=\"right\">"+tipText + "<br>"+cpmcritical + " :"+criticalTitle+"<br>"+cpmfloatStr + " :"+floatTitle+"<br>"+latestStart + " :"+latestStartTitle+"<br>"+latestFinish + " :"+latestFinishTitle+"<br>"+durationTxt + " :"+durationTitle + "<br>"+start + " :" + startTitle + "<br>"+end + " :"+endTitle+"</p></HTML>";
							}
						}
						else
							tipText = "<HTML>" + tipText + "<br>"+criticalTitle + ": "+cpmcritical+"<br>"+floatTitle + ": "+cpmfloatStr+"<br>"+latestStartTitle + ": "+latestStart+"<br>"+latestFinishTitle + ": "+latestFinish+"<br>"+durationTitle + " :"+durationTxt+"<br>" + startTitle + ": " + start + "<br>"+endTitle + ": "+end+"</HTML>";	
					}
					
					return tipText;
				}
				
				/**
				 * Colours are reset from the activity's data group on every draw, so one bar
				 * instance paints activities of different groups differently; they must be set
				 * before super.draw, which paints with them.
				 */
				public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t) {
					
					IlvActivity activity = ag.getActivity();
					IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
					
					// The data group name is lowercased to form viewer property keys, and null
					// falls back to workorder; for example, "PM" gives "pm.summary.background",
					// and null gives "workorder.summary.background".
					String datagroupname = (String)gActivity.getProperty("_DATAGROUPNAME");
					if(datagroupname==null)
						datagroupname = "workorder";
					else
						datagroupname = datagroupname.toLowerCase();
					
					// The string "cccc99" is the default passed to getViewerProperty when the
					// group has no summary background property; decodeColor then turns the chosen
					// string into a colour.
					setBackground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+ ".summary.background","cccc99")));
					
					// The foreground is found in two steps: the summary-specific key first, then,
					// if that yields an empty string, the group's general foreground key with
					// default "000000". For example, with no pm.summary.foreground set,
					// pm.foreground is used.
					String fgColor = skdu.getViewerProperty(datagroupname+ ".summary.foreground","");
					
					if(fgColor.equals(""))
						fgColor = skdu.getViewerProperty(datagroupname+ ".foreground","000000");
					
					setForeground(skdu.decodeColor(fgColor));
					
					
					super.draw(g, ag, t);
				}

				
				/**
				 * Tooltip for the start edge of the bar: the name plus the start time only, laid
				 * out in the same three ways as the centre tooltip.
				 */
				public String getToolTipStartText( IlvActivityGraphic ag, IlvPoint p, IlvTransformer t )
				{
					IlvActivity activity = ag.getActivity();
					IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
					Object objectName = gActivity.getProperty("_OBJECTNAME");
					SKDUtility skdu = SKDUtility.getSKDUtility();
					IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

					final String EMPTY = "";
	                // The non-BIDI layouts show the name after SKDUtility.removeMarkers, while the
	                // BIDI layout uses the raw name from getName wrapped with the name direction.
	                String tipText = SKDUtility.removeMarkers(gActivity.getName());
	                String startTitle = ganttConfigInfo.getActivityPropertyInfo(
            		"startTime").getTitle();
	                Date startTime = (Date)gActivity.getProperty("startTime");
	                String start=EMPTY;
	                Object grpName = gActivity.getProperty("_DATAGROUPNAME");

	                // PM objects are shown in the user time zone as well
	                 if( SKDUtility.getSKDUtility().areServerAndUserTZDifferent()&&
	                 	((objectName!=null && objectName.equals("PM"))||(grpName!=null && grpName.equals("PM")))){
	                		start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                }
	                else {                
	 					start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	 				}

					String name = gActivity.getName();
					
					// Only the start time and the name get direction markers here, because no
					// other values appear in this tooltip.
					if(skdu.isBIDIEnabled()){
						String fromdirection = ganttConfigInfo.getActivityPropertyInfo(
								"startTime").getTextDirection();
						
		                String nameDir = ganttConfigInfo.getActivityPropertyInfo(
		        				"name").getTextDirection();
		                
		                //enforce the direction for every label to ensure that character ordering is preserved within a label 
		                // irrespective of its alignment within a tooltip.
		                start = skdu.enforceBidiDirection(start, fromdirection);
		                
		                name = skdu.enforceBidiDirection(name, nameDir);
					}  
	                	
	                		                	
	                // Mirrored without BIDI puts the start value before its title, as in "<start>
	                // :<title>"; unmirrored output puts the title first, as in "<title>: <start>".
	                if(skdu.isGUIMirrored()){
	                	if(skdu.isBIDIEnabled())
							tipText="<HTML><p style='text-align:right'>" + name + "<br>" + startTitle + " :" + start + "</p></HTML>";
						else{
							tipText="<HTML><p align=\"right\">" + tipText + "<br>";
							tipText += start + " :" + startTitle + "</p></HTML>";
	                	}
					}
	                else{ tipText="<HTML>" + tipText + "<br>";
	                	tipText += startTitle + ": "  + start + "</HTML>";
	                }
					
					return tipText;
				}
				
				
				/**
				 * Same structure as getToolTipStartText, but for endTime and its title; here the
				 * non-BIDI layouts use the name exactly as getName returns it.
				 */
				public String getToolTipEndText( IlvActivityGraphic ag, IlvPoint p, IlvTransformer t )
				{
					IlvActivity activity = ag.getActivity();
					IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
					Object objectName = gActivity.getProperty("_OBJECTNAME");

					SKDUtility skdu = SKDUtility.getSKDUtility();
					IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

					final String EMPTY = "";
	                String tipText = gActivity.getName();
	                String endTitle = ganttConfigInfo.getActivityPropertyInfo(
            		"endTime").getTitle();
	                Date endTime = (Date)gActivity.getProperty("endTime");
	                String end=EMPTY;
	                Object grpName = gActivity.getProperty("_DATAGROUPNAME");
	                // PM objects are shown in the user time zone as well
	                 if( SKDUtility.getSKDUtility().areServerAndUserTZDifferent()&&
	                 	((objectName!=null && objectName.equals("PM"))||(grpName!=null && grpName.equals("PM")))){
	                		end = skdu.getSKDFormat().dateTimeToDisplayString(endTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                }
	                else {                
	 					end = skdu.getSKDFormat().dateTimeToDisplayString(endTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	 				}

					String name = gActivity.getName();
					
					// Only the end time and the name get direction markers, wrapped with the
					// endTime and name directions taken from the Gantt configuration.
					if(skdu.isBIDIEnabled()){
		                String todirection = ganttConfigInfo.getActivityPropertyInfo(
		                		"endTime").getTextDirection();

		                String nameDir = ganttConfigInfo.getActivityPropertyInfo(
		        				"name").getTextDirection();
		                
		                //enforce the direction for every label to ensure that character ordering is preserved within a label 
		                // irrespective of its alignment within a tooltip.
		                end = skdu.enforceBidiDirection(end, todirection);
		                
		                name = skdu.enforceBidiDirection(name, nameDir);
					}  
	 				                	
	                // Mirrored without BIDI writes "<end> :<title>" so that it reads right to
	                // left; unmirrored output writes "<title>: <end>".
	                if(skdu.isGUIMirrored()){
	                	if(skdu.isBIDIEnabled())
	                		tipText="<HTML><p style='text-align:right'>" + name + "<br>" + endTitle + " :" + end + "</p></HTML>";
	                	else{
	                		tipText="<HTML><p align=\"right\">" + tipText + "<br>";
	                		tipText += end + " :" + endTitle + "</p></HTML>";
	                	}
					}
	                else{   
	                	tipText="<HTML>" + tipText + "<br>";
	                	tipText += endTitle + ": "  + end + "</HTML>";
	                }
					
					return tipText;
				}
			 }
	 }
	 
	/**
	 * This class describes a custom representation for the
	 * start symbol of a summary activity, placed at the
	 * start time of the summary activity.
	 */
	 class CustomSummaryStartRenderer extends IlvActivityCompositeRenderer {
			
		 	/**
		 	 * Assigned by initializeSummaryStart during construction and added as this composite's
		 	 * only child.
		 	 */
		 	IlvActivitySymbol summaryStart;
			
			/**
			 * Read by the symbol's draw method through the enclosing instance; the tooltip method
			 * fetches the singleton again into a local.
			 */
			SKDUtility skdu = SKDUtility.getSKDUtility();
		 
		 
			/**
			 * The symbol must be built and added here, because a composite with no children draws
			 * nothing.
			 */
			public CustomSummaryStartRenderer()
			// Initialize the top-level renderers
			{
				// Intialize the custom start symbol for the summary activity
				this.initializeSummaryStart();
			}

			/**
			 * Initialize the custom start symbol for
			 * the summary activity and add it to this renderer.
			 */
			protected void initializeSummaryStart() {
				// An anonymous IlvActivitySymbol whose tooltip shows only the name and start time,
				// and whose draw fixes the symbol to the activity's start.
				summaryStart = new IlvActivitySymbol() {
					// Uses the same three layouts as the start-edge tooltip of the main bar; the
					// non-BIDI layouts use the name as getName returns it.
					public String getToolTipText( IlvActivityGraphic ag, IlvPoint p, IlvTransformer t )
					{
						IlvActivity activity = ag.getActivity();
						IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
						Object objectName = gActivity.getProperty("_OBJECTNAME");
						SKDUtility skdu = SKDUtility.getSKDUtility();
						IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

						final String EMPTY = "";
		                String tipText ;
		                String startTitle = ganttConfigInfo.getActivityPropertyInfo(
	            		"startTime").getTitle();
		                Date startTime = (Date)gActivity.getProperty("startTime");
		                String start=EMPTY;
		                Object grpName = gActivity.getProperty("_DATAGROUPNAME");
		                // PM objects are shown in the user time zone as well
	                 if( SKDUtility.getSKDUtility().areServerAndUserTZDifferent()&&
	                 	((objectName!=null && objectName.equals("PM"))||(grpName!=null && grpName.equals("PM")))){
	                		start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                }
	                else {                
	 					start = skdu.getSKDFormat().dateTimeToDisplayString(startTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	 				}

						tipText=gActivity.getName();
						
						String name = gActivity.getName();
						
						if(skdu.isBIDIEnabled()){
							String fromdirection = ganttConfigInfo.getActivityPropertyInfo(
									"startTime").getTextDirection();
							
			                String nameDir = ganttConfigInfo.getActivityPropertyInfo(
			        				"name").getTextDirection();
			                
			                //enforce the direction for every label to ensure that character ordering is preserved within a label 
			                // irrespective of its alignment within a tooltip.
			                start = skdu.enforceBidiDirection(start, fromdirection);
			                
			                name = skdu.enforceBidiDirection(name, nameDir);
						}  
		 				                	
		                if(skdu.isGUIMirrored()){
		                	if(skdu.isBIDIEnabled()){		                		
		                		tipText="<HTML><p style='text-align:right'>" + name + "<br>" + startTitle + " :" + start + "</p></HTML>";
		                	}
		                	else{
		                		tipText="<HTML><p align=\"right\">" + tipText + "<br>";
		                		tipText += start + " :" + startTitle + "</p></HTML>";
		                	}
						}
		                else{
		                	tipText="<HTML>" + tipText + "<br>";
		                	tipText += startTitle + ": "  + start + "</HTML>";
		                }
						return tipText;
					}
				
					// Shape, colour and time properties are set on every draw, before super.draw.
					// Pointing both the start and end time properties at startTime gives the
					// symbol a zero-length span, so it is drawn at the activity's start.
					public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t) {
						
						IlvActivity activity = ag.getActivity();
						IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
						
						// A null data group falls back to workorder and other names are
						// lowercased, so "PM" reads the colour key "pm.summary.start".
						String datagroupname = (String)gActivity.getProperty("_DATAGROUPNAME");
						if(datagroupname==null)
							datagroupname = "workorder";
						else
							datagroupname = datagroupname.toLowerCase();

						setShape(0);

						// The colour comes from "<group>.summary.start", with "000000" passed as
						// the default when that property is not set.
						setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+ ".summary.start","000000")));
						setStartTimeProperty("startTime");
						setEndTimeProperty("startTime");
						
						super.draw(g, ag, t);		
					}
				};
				// Add to the summary
				this.addRenderer(summaryStart);
			}
		}
		
	/**
		 * This class describes a custom representation for the
		 * end symbol of a summary activity, placed at the
		 * end time of the summary activity.
		 */
		 class CustomSummaryEndRenderer extends IlvActivityCompositeRenderer {
				
				
			/**
			 * Read by the end symbol's draw method; the tooltip method fetches the singleton again
			 * into a local.
			 */
			SKDUtility skdu = SKDUtility.getSKDUtility();
			 /**
			  * Assigned by initializeSummaryEnd during construction and added as this composite's
			  * only child.
			  */
			 IlvActivitySymbol summaryEnd;
			
			 
			 /**
			  * Building the symbol here ensures the composite has a child before it is first
			  * drawn.
			  */
			 public CustomSummaryEndRenderer()
				// Initialize the top-level renderers
				{
					// Intialize the custom end symbol for the summary activity
					this.initializeSummaryEnd();
				}
			/**
			 * Initialize the custom end symbol for
			 * the summary activity and add it to this renderer.
			 */
			protected void initializeSummaryEnd() {
				 // An anonymous IlvActivitySymbol that mirrors the start symbol, but for endTime:
				 // its tooltip shows the name and end time, and its draw places it at the
				 // activity's end.
				 summaryEnd = new IlvActivitySymbol() {
					 
					 	// Uses the same three layouts as the end-edge tooltip of the main bar; the
					 	// end value and the name are direction-wrapped only when BIDI is enabled.
					 	public String getToolTipText( IlvActivityGraphic ag, IlvPoint p, IlvTransformer t )
						{
							IlvActivity activity = ag.getActivity();
							IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
							Object objectName = gActivity.getProperty("_OBJECTNAME");
							SKDUtility skdu = SKDUtility.getSKDUtility();
							IGanttConfigInfo ganttConfigInfo = skdu.getGanttConfigInfo();

							final String EMPTY = "";
			                String tipText ;
			                String endTitle = ganttConfigInfo.getActivityPropertyInfo(
		            		"endTime").getTitle();
			                Date endTime = (Date)gActivity.getProperty("endTime");
			                String end=EMPTY;
			                Object grpName = gActivity.getProperty("_DATAGROUPNAME");
			                // PM objects are shown in the user time zone as well
	                 			if( SKDUtility.getSKDUtility().areServerAndUserTZDifferent()&&
	                 				((objectName!=null && objectName.equals("PM"))||(grpName!=null && grpName.equals("PM")))){
	                					end = skdu.getSKDFormat().dateTimeToDisplayString(endTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	                			}
	                			else {                
	 								end = skdu.getSKDFormat().dateTimeToDisplayString(endTime, skdu.getUserLocale(), skdu.getUserTimeZone());
	 							}

							tipText = gActivity.getName();
							String name = gActivity.getName();
							
							if(skdu.isBIDIEnabled()){
				                String todirection = ganttConfigInfo.getActivityPropertyInfo(
				                		"endTime").getTextDirection();

				                String nameDir = ganttConfigInfo.getActivityPropertyInfo(
				        				"name").getTextDirection();
				                
				                //enforce the direction for every label to ensure that character ordering is preserved within a label 
				                // irrespective of its alignment within a tooltip.
				                end = skdu.enforceBidiDirection(end, todirection);
				                
				                name = skdu.enforceBidiDirection(name, nameDir);
							}  
			 				                	
			                if(skdu.isGUIMirrored()){
			                	if(skdu.isBIDIEnabled()){		                		
			                		tipText="<HTML><p style='text-align:right'>" + name + "<br>" + endTitle + " :" + end + "</p></HTML>";
			                	}
			                	else{
			                		tipText="<HTML><p align=\"right\">" + tipText + "<br>";
			                		tipText += end + " :" + endTitle + "</p></HTML>";
			                	}	                	
							}
			                else{
			                	tipText="<HTML>" + tipText + "<br>";
			                	tipText += endTitle + ": "  + end + "</HTML>";
			                }

							return tipText;
						}
					 
						// Properties are set on every draw, before super.draw, so the colour
						// follows each activity's own data group.
						public void draw(Graphics g, IlvActivityGraphic ag, IlvTransformer t) {
							
							IlvActivity activity = ag.getActivity();
							IlvGeneralActivity  gActivity = (IlvGeneralActivity )activity;
							
							String datagroupname = (String)gActivity.getProperty("_DATAGROUPNAME");
							if(datagroupname==null)
								datagroupname = "workorder";
							else
								datagroupname = datagroupname.toLowerCase();

							setShape(0);
							// The colour comes from "<group>.summary.end", defaulting to "000000";
							// a null group reads "workorder.summary.end".
							setForeground(skdu.decodeColor(skdu.getViewerProperty(datagroupname+ ".summary.end","000000")));
							// Reading both the start and end time from endTime makes the symbol's
							// span zero-length, so it sits at the activity's end time.
							setStartTimeProperty("endTime");
							setEndTimeProperty("endTime");
								
							super.draw(g, ag, t);
						
						}
					};
					// Add to the summary
					this.addRenderer(summaryEnd);
				}
		 }
}
