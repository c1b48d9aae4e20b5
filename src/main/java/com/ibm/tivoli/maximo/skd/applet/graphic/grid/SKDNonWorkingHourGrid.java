/*
 * Paints shaded vertical bands behind a Gantt chart for spans of time taken from the model's
 * merged period list, so gaps inside a single day show as well as whole days. The draw pass reads
 * the chart's visible interval and walks the list of dates two at a time as start/end pairs. It
 * turns each visible pair into a screen rectangle of the clipped height and hands it to
 * drawWeekend. drawWeekend fills the band with a texture image shared by all instances, or a solid
 * colour if loading fails, then outlines its left and right edges. Both setModel and setGanttChart
 * must be called before drawing produces anything.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.grid;

import com.ibm.tivoli.maximo.skd.applet.AppletGanttModel;
import com.ibm.tivoli.maximo.skd.applet.util.SKDConstants;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.graphic.IlvTimeConverter;
import ilog.views.gantt.graphic.grid.IlvGanttGridContext;
import ilog.views.gantt.graphic.grid.IlvWeekendGrid;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * <p>
 * This class is a customized version of the IlvWeekendGrid class.  The original
 * class only can draw non-working dates, here the drawing is changed to include
 * non-working times in the same date.
 */
public class SKDNonWorkingHourGrid extends IlvWeekendGrid {
	
	/**
	 * We're not going to waste time drawing weekends with a scale below 0.075  
	 */
	private double min_scale = 0.075;
	
	/**
	 * The model
	 */
	private AppletGanttModel model;
	
	/**
	 * Decoded once and shared by every instance; stays null until loadTextureImage succeeds.
	 */
	private static BufferedImage textureImage = null;
	
	/**
	 * Turned off for good when the texture fails to load, so later bands use the solid fill and
	 * the load is never retried.
	 */
	private static boolean useTexture        = true;
	
	private SKDUtility skdu = SKDUtility.getSKDUtility(); 
	/**
	 * Source of the visible time interval read in draw; set through setGanttChart.
	 */
	IlvGanttChart gChart = null;

    /**
     * Set the Gantt chart component to which this grid is added.
     *
     * @param gChart the Gantt chart
     */
    public void setGanttChart(IlvGanttChart gChart) {
        this.gChart = gChart;
    }
        
    /**
     * Override the method to draw the grid.
     */
	public void draw(Graphics dst, IlvGanttGridContext context) {
		// x11 is the transformer's horizontal scale factor; with no transformer the scale counts
		// as 1.0.
		IlvTransformer transformer = context.getTransformer();

		double scale = 1.0;	
		if (transformer != null) {
			scale = transformer.getx11();
		}
		
		// Without a model there are no periods to draw, so nothing is painted.
		if(model == null)
			return;
		
		try {
			if (scale>=min_scale) {
				IlvTimeConverter timeConverter = context.getTimeConverter();
				Rectangle chartClip = dst.getClipBounds();
				
				// The clip bounds are in screen pixels; inverting them gives chart coordinates,
				// whose y and height are reused so each band spans the whole repainted height.
				IlvRect chartRect = new IlvRect(	chartClip.x, chartClip.y, 
													chartClip.width,chartClip.height);
				
				if (transformer != null) {
					transformer.inverse(chartRect);
				}
				
				/*
				 * Get Visible Interval
				 */
				IlvTimeInterval tIntr = gChart.getVisibleInterval();
				Date visStart = tIntr.getStart();
				Date visEnd = tIntr.getEnd();
				
				/*
				 * Get work period information from model
				 */
				mergedWorkPeriods = model.getMergedWorkPeriod();
				
				if(mergedWorkPeriods != null){
		
					Date mobjStartPeriod, objStartPeriod = null, objEndPeriod=null;
									
					Iterator it = mergedWorkPeriods.iterator();
					// Odd counter values mark a period start and even values its end; after each
					// pair the counter returns to 1. For the list a, b, c, d: a is a start (1), b
					// an end (2), c a start (1 again), d an end (2). A trailing unpaired start is
					// never drawn.
					int nCounter=1;
					while(it.hasNext()){
						mobjStartPeriod = (Date)it.next();
						// Each date is shifted through the user locale and server time zone before
						// it is compared with the visible interval.
						mobjStartPeriod = SKDUtility.getSKDUtility().getDate(SKDUtility.getSKDUtility().getUserLocale(),
							   												   SKDUtility.getSKDUtility().getServerTimeZone(),
							   												   mobjStartPeriod);
						if(nCounter%2 == 1)
						{
							objStartPeriod=mobjStartPeriod;
						}
						else
							objEndPeriod=mobjStartPeriod;
						
						// A pair lying wholly before or wholly after the visible interval is
						// skipped; setting the counter to 1 and continuing past the increment
						// makes the next date a start again.
						if ((nCounter%2==0)&&(objStartPeriod.after(visEnd)||objEndPeriod.before(visStart))) { 
							/*
							 * non working period not in visible part of chart
							 */
							nCounter = 1;
							continue;
						}
						
						/*
						 * Get the location to draw the rectangle
						 */
						if(nCounter%2==0){
							IlvRect weekendRect = new IlvRect();
							// The time converter gives chart units, and the width is end minus
							// start. For example, units 100 and 160 give a band at x 100 that is
							// 60 wide, before the transformer maps it to pixels.
							double start = timeConverter.getUnits(objStartPeriod);
							double end = timeConverter.getUnits(objEndPeriod);
							
							weekendRect.x = (float)start;
							weekendRect.y = chartRect.y;
							weekendRect.width = (float)(end-start);
							weekendRect.height = chartRect.height;
					
							if (transformer != null) {
								transformer.apply(weekendRect);
							}
					
							/*
							 * Draw the weekend for the location
							 */
							drawWeekend(dst, context, weekendRect);
							// Set to 0 so the increment below brings it to 1, ready for the next
							// start.
							nCounter = 0;
						}
						nCounter++;
					}
				}
			}
		} catch (Throwable t) {
			// Any failure, runtime errors included, is logged and printed here, so a bad period
			// does not break the chart's paint.
			skdu.logMessage("Failed to draw non-working hours.",t);
			t.printStackTrace();
		}
	}
	
	/**
	 * Loads the image to represent the texturing
	 */
	protected void loadTextureImage(){
		// Lazy load that runs only while no image is cached and texturing is still allowed.
		if(textureImage == null && useTexture == true){
			try {
				// Read from the classpath and decoded with the JPEG codec; any exception, a
				// missing resource included, turns texturing off.
				InputStream in = getClass().getResourceAsStream("/com/ibm/tivoli/maximo/skd/applet/images/texture.jpg");
				JPEGImageDecoder decoder = JPEGCodec.createJPEGDecoder(in);
				textureImage = decoder.decodeAsBufferedImage();
				in.close();
			} catch (Exception ex) {
				ex.printStackTrace();
				useTexture = false;
			}
		}
	}
	
	/**
   	 * Draws a non-working time
   	 */
	protected void drawWeekend(Graphics g, IlvGanttGridContext context, IlvRect weekendRect) { 
		Graphics2D g2 = (Graphics2D)g;
		
		loadTextureImage();
        
		// The solid fill uses this colour; on the texture path the paint is replaced below and
		// then restored.
		g.setColor(SKDConstants.NON_WORKING_COLOR);

        if(useTexture == true){
            // Floored integer bounds are used for both fill paths and for the edge lines, so they
            // line up.
            Rectangle2D fillRect = new Rectangle2D.Double(weekendRect.xFloor(),weekendRect.yFloor(),weekendRect.widthFloor(),weekendRect.heightFloor());
			Rectangle2D tr = new Rectangle2D.Double(0,0,textureImage.getWidth(),textureImage.getHeight());
			Composite oldComposite = g2.getComposite();
			Paint oldPaint = g2.getPaint();
			TexturePaint tp = new TexturePaint(textureImage,tr);
               
			// The texture is blended at half opacity over what is already drawn. The previous
			// composite and paint are put back afterwards so later drawing on the same Graphics is
			// unaffected.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,0.5f));
			g2.setPaint(tp);
			g2.fill(fillRect);
		    g2.setComposite(oldComposite);
   		    g2.setPaint(oldPaint);
           }
           else{
   			g.fillRect(weekendRect.xFloor(),weekendRect.yFloor(),weekendRect.widthFloor(), weekendRect.heightFloor());
   		}
           
        g.setColor(Color.lightGray);
        //Draw the lines
        int x1,x2,y1,y2;
        // The edges are two light-grey vertical lines at the left and right of the floored
        // rectangle. For example, x 10.7 and width 20.3 give lines at 10 and 30, while a band
        // narrower than one pixel gets no lines.
        x1 = weekendRect.xFloor();
        y1 = weekendRect.yFloor();
        x2=x1;
        y2 = y1 + weekendRect.heightFloor();
        Line2D.Float line = new Line2D.Float(x1,y1,x2,y2);
        if(weekendRect.widthFloor()>0)
        	g2.draw(line);
        x1=x1+weekendRect.widthFloor();
        x2=x1;
        line = new Line2D.Float(x1,y1,x2,y2);
        if(weekendRect.widthFloor()>0)
        	g2.draw(line);    	
	}
	
	/**
	 * Sets the model
	 * @param model
	 */
	public void setModel(AppletGanttModel model){
		this.model = model;
		// Clears the cached period list; draw fetches a fresh one from the new model.
		mergedWorkPeriods = null;
	}
	
	/**
	 * Period list last read from the model, in start/end order.
	 */
	ArrayList<Date> mergedWorkPeriods =  null;
	
}
