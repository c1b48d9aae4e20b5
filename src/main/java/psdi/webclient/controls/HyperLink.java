package psdi.webclient.controls;

import psdi.webclient.system.controller.ControlInstance;

/**
 * A link: a text that fires its event, or opens its url, when clicked.
 */
public class HyperLink extends ControlInstance
{
}
