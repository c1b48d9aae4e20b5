/*
 * Datasource control for a group of radio buttons bound to one attribute of its data bean.
 * initialize reads the configuration properties and the bean's value at that moment, and decides
 * whether the buttons are static children or generated ones. render rebuilds generated buttons
 * from the bean's data list on each pass, then sets each child's checked, default, width and input
 * mode against the current value; setValue writes a selection back to the bean. Button components
 * register their ids in a list so getSiblingButtonComponents can give the previous and next id,
 * wrapping at both ends.
 */
package psdi.webclient.controls;

import java.lang.reflect.InvocationTargetException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import psdi.mbo.MboValueData;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.BaseInstance;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.DatasrcInstance;
import psdi.webclient.system.controller.PageInstance;
import psdi.webclient.system.session.WebClientSession;

/**
 * Radiobutton component
 * 
 * Manage rendering for radio button groups.
 * 
 */
public class RadioButtonGroup extends DatasrcInstance
{
   /**
    * Attribute whose value is read and written as the selection; falls back to dataAttribute when
    * the valueattribute property is empty.
    */
   private String valueAttribute;

   private String descAttribute;

   private String dataAttribute;

   /**
    * Bean value captured in initialize; the button matching it is marked as the default.
    */
   private String initialValue;

   private String currentValue;

   private String buttonWidth = "";

   /**
    * True when the group had no children at initialize, so render must create the buttons from the
    * data list.
    */
   private boolean dynamicButtons;

   private DataBean controlBean;   
   
   /**
    * Rows with the stored value at index 0 and the shown label at index 1.
    */
   private String controlDataList[][];

   private PageInstance page;
   
   private String radioButtonsComponentId;

   /**
    * Button component ids in registration order; replaced with an empty list on each render.
    */
   private List<String> radioButtonComponents = new ArrayList<String>();

   public RadioButtonGroup()
   {
      super();
   }
   
   /**
    * Writes to valueAttribute rather than dataAttribute, and always returns 1.
    */
   public int setValue(String value) throws MXException
   {
      DataBean bean = getDataBean();
      bean.setValue(valueAttribute, value);

      return 1;
   }

   public void initialize()
   {
      super.initialize();
      page = getPage();
      controlBean = getDataBean();

      setLocals();

      // Without a bean, initialValue stays null, so no child is ever marked default.
      if(controlBean != null)
      {
         initialValue = controlBean.getString(valueAttribute);
      }

      List children = getChildren();
      // Whether buttons are generated is fixed here, once; render does not re-check it.
      if(children == null || children.size() == 0)
      {
         dynamicButtons = true;
         setProperty("static", "false");
      }
      else
      {
         setProperty("static", "true");
      }
   }

   private void setLocals()
   {
      descAttribute = getProperty("descattribute");
      dataAttribute = getProperty("dataattribute");
      valueAttribute = getProperty("valueattribute");
      buttonWidth = getProperty("buttonwidth");

      // An empty valueattribute makes the group read and write the data attribute itself.
      if(valueAttribute.length() == 0) valueAttribute = dataAttribute;
      controlDataList = null;
   }

   @SuppressWarnings("unchecked")
   public int render()
      throws NoSuchMethodException,
         IllegalAccessException,
         InvocationTargetException
   {
      try
      {
         WebClientSession wcs = getWebClientSession();
         if (wcs.getDesignmode())
         {
            if(getProperty("label").length() == 0)
            {
               setProperty("label", getLocalizedType());
            }
         }
         
         if(controlBean != null)
         {
            currentValue = controlBean.getString(valueAttribute);
         }

         setLocals();
         
         MboValueData mvd = null;
         if(controlBean != null) {
            mvd = controlBean.getMboValueData(valueAttribute);
         }
         // Buttons are read-only when the property says so, when there is no bean or value data,
         // or when the attribute reports itself read-only.
         boolean readonly = getProperty("inputmode").equalsIgnoreCase("readonly") || controlBean == null || mvd == null || mvd.isReadOnly();

         String inputMode = readonly ? "readonly" : "";

         if(dynamicButtons)
         {
            // Previously generated buttons are dropped so each render reflects the current data
            // list.
            clearChildren();
            try
            {
               if(controlBean == null)
                  controlDataList = new String[0][0];
               else if(descAttribute.length() != 0)
                  controlDataList = controlBean.getDataList(controlBean.getCurrentRow(), dataAttribute, valueAttribute, descAttribute);
               else
                  controlDataList = controlBean.getDataList(controlBean.getCurrentRow(), dataAttribute);
            }
            catch(MXApplicationException ex)
            {
               String group = ex.getErrorGroup();
               String key = ex.getErrorKey();
               // Only the system/noattribute error is logged, after which render returns 1 without
               // reaching super.render; any other application error is rethrown out of this inner
               // block.
               if(group != null && key != null && group.equals("system") && key.equals("noattribute"))
               {
                  // just log the exception with extra message and eat it
                  System.err.println(ex.getMessage());
                  System.err.println("Invalid attribute '" + dataAttribute + "' specified for control '" + getId() + "' in app '" + page.getAppInstance().getId() + "'");
                  return 1;
               }
               else
               {
                  throw ex;
               }
            }
            for(int i = 0; i < controlDataList.length; i++)
            {
               String resultValue = controlDataList[i][1];

               // With bidirectional text enabled, the label is processed using the direction and
               // expression type set for the list's object and the desc attribute, or the data
               // attribute if none; any failure keeps the raw label.
               if (BidiUtils.isBidiEnabled())
               {
                  try
                  {
                     String objName = controlBean.getList(controlBean.getCurrentRow(), dataAttribute).getName();
                     String attr =  (descAttribute.length() == 0) ? dataAttribute : descAttribute;
                     resultValue = BidiUtils.processComplexexpression(controlDataList[i][1], 
                                                                      BidiUtils.getMboTextDirection(objName, 
                                                                                                    attr,
                                                                                                    true),
                                                                      BidiUtils.getMboComplexExpressionType(objName, 
                                                                                                            attr),
                                                                      controlBean.getMXSession());
                        
                  }
                  catch (Exception e)
                  {
                  
                  }
               }
               
               
               
               // Ids come from the group id and row index, so a group with id status yields
               // status_button_0, status_button_1 and so on, each created under this group.
               ControlInstance radioButton = page
                     .createRuntimeControlInstance(getId() +
                        "_button_" + i, "radiobutton", this);
               radioButton.setProperty("label", resultValue);
               radioButton.setProperty("value", controlDataList[i][0]);
            }
         }

         List children = getChildren();
         if(children != null && children.size() > 0)
         {
            for(Iterator i = children.iterator(); i.hasNext();)
            {
               ControlInstance child = (ControlInstance) i.next();
               // Comparison ignores case; a null currentValue leaves every button unchecked.
               if(child.getProperty("value").equalsIgnoreCase(currentValue))
               {
                  child.setProperty("checked", "true");
               }
               else
               {
                  child.setProperty("checked", "false");
               }

               // mark the initially selected button as the default
               if(child.getProperty("value").equalsIgnoreCase(initialValue))
               {
                  child.setProperty("default", "true");
               }
               
               // The group's button width only fills buttons that have no width of their own.
               if((buttonWidth.length() != 0) && (child.getProperty("width").length() == 0))
               {
                  child.setProperty("width", buttonWidth);
               }
               child.setProperty("inputmode", inputMode);
               if(dynamicButtons)
               {
                  child.setNeedsRender(true);
               }
            }
         }
      }
      catch(MXException mxe)
      {
         // Errors are printed and rendering still continues to super.render.
         mxe.printStackTrace();
      }
      catch(RemoteException rex)
      {
         rex.printStackTrace();
      }
      // Cleared before super.render so the ids registered during this render replace those of the
      // previous one.
      radioButtonComponents= new ArrayList<String>();
      preRender();
      return super.render();
   }
   
   /**
    * Only children of the RadioButton control class get their preRender called; the result is
    * always false.
    */
   @SuppressWarnings("unchecked")
   public boolean preRender()
   {

      List<BaseInstance> children = getChildren();
      if(children != null && children.size() > 0)
      {
         for(Iterator i = children.iterator(); i.hasNext();)
         {
            ControlInstance child = (ControlInstance) i.next();
            if (child instanceof RadioButton)
            {
               ((RadioButton)child).preRender();
            }
            
         }
      }
      return false;
   }
   
   public void setRadioButtonsComponentId(String id)
   {
      radioButtonsComponentId = id;
   }
   
   public String getRadioButtonsComponentId()
   {
   	return radioButtonsComponentId;
   }
   
   public void addRadioButtonComponentId(String id)
   {
      radioButtonComponents.add( id);
   }
   
   /**
    * Returns the previous and next ids around id, wrapping: with ids a, b, c registered, a gives c
    * and b, and c gives b and a. A single registered id gives itself for both; an unknown id gives
    * two nulls.
    */
   public String[] getSiblingButtonComponents(String id)
   {
      String prev = null;
      String results[] = new String[2];
     
      for (Iterator it = radioButtonComponents.iterator(); it.hasNext(); ) {
         String current = (String) it.next();
         if (current.equals(id)) {
            String next = null;
            if (it.hasNext())
               next = (String) it.next();
            else
               next = radioButtonComponents.get( 0);
            if (prev == null)
               prev = radioButtonComponents.get( radioButtonComponents.size() -1);
            results[0] = prev;
            results[1] = next;
            break;
         }
         prev = current;
      }
     return results;
   }
}
