package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

/**
 * Draws a table column label, taken from an associated DataBean if there is one
 */
public class TableTitle extends ControlInstance {

/**
 *  Table column label
 */
    public int render() throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException
    {
        // The label comes from labelsrcid's bean only when that id is set and names an existing
        // bean; otherwise the configured label stays.
        String labelAttr = getProperty("labelattributes");
        String labelSrc = getProperty("labelsrcid");

        if (!psdi.webclient.system.runtime.WebClientRuntime.isNull(labelSrc))
        {
            psdi.webclient.system.beans.DataBean srcBean = getWebClientSession().getDataBean(labelSrc);

            if (srcBean != null)
            {
                setProperty("label", srcBean.getString(labelAttr));
            }
        }
        return super.render();

    }


/**
* When visible, set the table flag on the data bean
*/
    public void setVisibility(boolean visible)
    {

        if (visible)
        {
            // Becoming visible sets bean flag 65536; hiding leaves it set.
            getDataBean().setTableFlag(65536L, true);
        }

        super.setVisibility(visible);
    }
}
