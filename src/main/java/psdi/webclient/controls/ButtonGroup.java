package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

/**
 * A row of push buttons shown together, such as the OK and Cancel buttons of a dialog.
 */
public class ButtonGroup extends ControlInstance
{
}
