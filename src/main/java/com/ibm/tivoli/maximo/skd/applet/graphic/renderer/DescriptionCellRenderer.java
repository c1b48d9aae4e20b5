/*
 * Draws the description column of the activity tree by choosing, for each node, one of seven
 * pre-configured tree renderers and returning it in place of itself. On the first call, the font
 * of the component produced by the inherited renderer seeds presetRenderers, which gives every
 * delegate its font, icons, colour and, in a mirrored GUI, right-to-left orientation. Each later
 * call reads the node's _OBJECTNAME, REFORECAST, _DUMMY, _ISTASK and ID properties, plus its leaf
 * and selection state, to pick a delegate. render then fills that delegate while keeping its
 * preset look. Nodes that match no case get the inherited renderer's component.
 */
package com.ibm.tivoli.maximo.skd.applet.graphic.renderer;

import com.ibm.tivoli.maximo.skd.applet.Viewer;
import com.ibm.tivoli.maximo.skd.applet.util.ImageUtilities;
import com.ibm.tivoli.maximo.skd.applet.util.SKDPMUtility;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.util.swing.tree.IlvDefaultTreeCellRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The description column for the ActivityTable
 */

public class DescriptionCellRenderer extends IlvDefaultTreeCellRenderer 
{
	
	/**
	 * One delegate per kind of row; each is set up once in presetRenderers and reused for every
	 * matching cell, so a change to one delegate affects all such rows.
	 */
	DefaultTreeCellRenderer rootAndDummy	= null;
	DefaultTreeCellRenderer parentWO		= null;
	DefaultTreeCellRenderer leafWO			= null;
	DefaultTreeCellRenderer leafTask		= null;
	DefaultTreeCellRenderer parentPM		= null;
	DefaultTreeCellRenderer parentRegenPM   = null;
	DefaultTreeCellRenderer leafPM			= null;

	
	/**
	 * creates a description cell renderer
	 */
	public DescriptionCellRenderer() 
	{
		// The delegates are created here but stay unstyled until the first
		// getTreeCellRendererComponent call supplies a font.
		rootAndDummy= new IlvDefaultTreeCellRenderer();
		parentWO	= new IlvDefaultTreeCellRenderer();
		leafWO		= new IlvDefaultTreeCellRenderer();
		leafTask	= new IlvDefaultTreeCellRenderer();
		parentPM	= new IlvDefaultTreeCellRenderer();
		parentRegenPM = new IlvDefaultTreeCellRenderer();
		leafPM		= new IlvDefaultTreeCellRenderer();	
	}


	/**
	 * If true, then the renderers have already been preset
	 */
	boolean presetRenderer = false;
	
	/**
	 * presets all the renderers once, so they are not set up again on every call
	 * @param curFont the current font
	 */
	private void presetRenderers(Font curFont) 
	{
		// Nulling the open and closed icons leaves parent rows with text only; each delegate gets
		// a bold copy of the tree font with the same name and size.
		rootAndDummy.setOpenIcon(null);
		rootAndDummy.setClosedIcon(null);
		Font newFont = new Font(curFont.getName(),Font.BOLD,curFont.getSize());
		rootAndDummy.setFont(newFont);


		parentWO.setOpenIcon(null);
		parentWO.setClosedIcon(null);
		newFont = new Font(curFont.getName(),Font.BOLD,curFont.getSize());
		parentWO.setFont(newFont);
		
		parentPM.setOpenIcon(null);
		parentPM.setClosedIcon(null);
		newFont = new Font(curFont.getName(),Font.BOLD,curFont.getSize());
		parentPM.setFont(newFont);
		parentPM.setForeground(Color.BLACK);
		// Fetched before use below: colors[0] becomes the foreground of parentRegenPM, the
		// pending-reforecast look for unselected PM rows.
		Color colors[] = SKDUtility.getSKDUtility().getStatusColors("reforecastpending", "pm");
		
		parentRegenPM.setOpenIcon(null);
		parentRegenPM.setClosedIcon(null);
		newFont = new Font(curFont.getName(),Font.BOLD,curFont.getSize());
		parentRegenPM.setFont(newFont);
		parentRegenPM.setForeground(colors[0]);
		

		
		leafPM.setOpenIcon(null);
		leafPM.setClosedIcon(null);
		newFont = new Font(curFont.getName(),Font.BOLD,curFont.getSize());
		leafPM.setFont(newFont);
		// Leaf delegates carry their icon both as leaf icon and as current icon, because render
		// saves and restores getIcon around the delegate call.
		leafPM.setLeafIcon(ImageUtilities.getIcon(Viewer.class,"/com/ibm/tivoli/maximo/skd/applet/images/tr_workorder.gif"));
		leafPM.setIcon(ImageUtilities.getIcon(Viewer.class,"/com/ibm/tivoli/maximo/skd/applet/images/tr_workorder.gif"));
		

		leafWO.setOpenIcon(null);
		leafWO.setClosedIcon(null);
		newFont = new Font(curFont.getName(),Font.BOLD,curFont.getSize());
		leafWO.setFont(newFont);
		leafWO.setLeafIcon(ImageUtilities.getIcon(Viewer.class,"/com/ibm/tivoli/maximo/skd/applet/images/tr_workorder.gif"));
		leafWO.setIcon(ImageUtilities.getIcon(Viewer.class,"/com/ibm/tivoli/maximo/skd/applet/images/tr_workorder.gif"));


		leafTask.setOpenIcon(null);
		leafTask.setClosedIcon(null);
		// Task leaves are the only delegate with a plain font; all others are bold.
		newFont = new Font(curFont.getName(),Font.PLAIN,curFont.getSize());
		leafTask.setFont(newFont);
		leafTask.setLeafIcon(ImageUtilities.getIcon(Viewer.class,"/com/ibm/tivoli/maximo/skd/applet/images/tr_task.gif"));
		leafTask.setIcon(ImageUtilities.getIcon(Viewer.class,"/com/ibm/tivoli/maximo/skd/applet/images/tr_task.gif"));
		
		// In a mirrored GUI only the three leaf delegates and the two PM parent delegates are
		// turned right-to-left; render keeps that orientation on each call.
		if (SKDUtility.getSKDUtility().isGUIMirrored()) 
		{
			leafTask.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			leafWO.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			leafPM.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			parentRegenPM.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
			parentPM.applyComponentOrientation(ComponentOrientation.RIGHT_TO_LEFT);
		}		
	}
	
	
	
	/**
	 * Calls the delegate's standard tree rendering so selection and other defaults apply, then
	 * puts back the foreground, icon and orientation saved beforehand. This is needed because
	 * DefaultTreeCellRenderer resets them from selection, leaf state and the tree on each call.
	 * The text is replaced with the activity name instead of the node's string form.
	 */
	private Component render(DefaultTreeCellRenderer renderer,MXActivity activity,JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus) 
	{
		Color fg = renderer.getForeground();
		Icon icon = renderer.getIcon();
		ComponentOrientation orientation = renderer.getComponentOrientation();
		renderer.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		renderer.setText(activity.getName());
		renderer.setForeground(fg);
		renderer.setIcon(icon);
		renderer.setComponentOrientation(orientation);
		return renderer;
	}
	
	public Component getTreeCellRendererComponent(JTree tree,Object value,boolean sel,boolean expanded,boolean leaf,int row,boolean hasFocus) 
	{
		// The inherited call runs first so that its component can supply the font for the one-time
		// preset and serve as the result for nodes that no case matches.
		Component comp = super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		// The flag makes presetting happen once, so a later change of the tree font does not reach
		// the delegates.
		if(!presetRenderer) {
			presetRenderers(comp.getFont());
			presetRenderer=true;
		}
		
		
		if (value instanceof MXActivity) 
		{
				MXActivity activity = (MXActivity)value;
				Object objectName = activity.getProperty("_OBJECTNAME");
				String id		  = activity.getID();

				// PM styling needs a non-null ID other than ROOT (case ignored) and a REFORECAST
				// property, which must hold a Boolean. A PM node without REFORECAST drops through
				// and, not being a WORKORDER, gets the inherited component.
				if (id!=null && !id.equalsIgnoreCase("ROOT")) 
				{
					if (objectName != null && objectName.equals("PM")) 
					{
						Object flag = activity.getProperty("REFORECAST");
						if(flag != null) 
						{			
							boolean reforcastOn = ((Boolean)flag).equals(Boolean.TRUE);
	
							if (reforcastOn && SKDPMUtility.getSKDPMUtility().isPMPendingReforecast(activity))
							{
								// A pending PM uses the regen colour only while unselected; when
								// selected it shows as a plain PM parent, with the black
								// foreground restored by render.
								if (sel == false) 
								{
									return render(parentRegenPM,activity,tree,value,sel,expanded,leaf,row,hasFocus);
								}
								else 
								{	
									return render(parentPM,activity,tree,value,sel,expanded,leaf,row,hasFocus);
								}
							}
							else 
							{
								return render(parentPM,activity,tree,value,sel,expanded,leaf,row,hasFocus);
							}
						}
					}
				}
				
				if (objectName != null && objectName.equals("WORKORDER")) 
				{
					Boolean istask = (Boolean)activity.getProperty("_ISTASK");
					// Non-leaf work orders: dummy nodes and the ROOT node share the bold,
					// icon-free style. Because && binds before ||, either condition alone is
					// enough.
					if (!leaf) 
					{
						Boolean dummy		= (Boolean)activity.getProperty("_DUMMY");
						if (dummy != null && dummy.booleanValue() || id!=null && id.equalsIgnoreCase("ROOT") ) {
							return render(rootAndDummy,activity,tree,value,sel,expanded,leaf,row,hasFocus);
						}
						else {
							return render(parentWO,activity,tree,value,sel,expanded,leaf,row,hasFocus);
						}
					}
					else if(istask != null) {
						if (istask.booleanValue()) {
							return render(leafTask,activity,tree,value,sel,expanded,leaf,row,hasFocus);
						}
						else {
							return render(leafWO,activity,tree,value,sel,expanded,leaf,row,hasFocus);
						}	
					}
				}
		}

        // Reached for non-activity values and for activities that match none of the cases above.
        return comp;
	}
}
