/*
 * A single radio button that delegates to its parent RadioButtonGroup. A click sets the group's
 * value to this button's value property. Before rendering, each button registers its render id
 * with the group so the group can report the ids of its siblings.
 */
package psdi.webclient.components;

import psdi.util.MXException;
import psdi.webclient.controls.RadioButtonGroup;
import psdi.webclient.system.controller.ComponentInstance;

public class RadioButton extends ComponentInstance {

	public int click() {
		try {
			// The parent instance must be a RadioButtonGroup; a value error from the group is
			// shown in a message box, and the click still returns 1.
			RadioButtonGroup buttonGroup = (RadioButtonGroup) getControl()
					.getParentInstance();

			// Setting the value on the parent radio button group updates the
			// bound value.
			buttonGroup.setValue(getProperty("value"));
		} catch (MXException ex) {
			getWebClientSession().showMessageBox(
					this.getWebClientSession().getCurrentEvent(), ex);
		}
		return 1;
	}

	public void preRender() {
		RadioButtonGroup rbGroup = (RadioButtonGroup) getControl()
				.getParentInstance();
		rbGroup.addRadioButtonComponentId(this.getRenderId());
	}

	public String[] getSiblingButtonComponentIds() {
		RadioButtonGroup rbGroup = (RadioButtonGroup) getControl()
				.getParentInstance();
		return rbGroup.getSiblingButtonComponents(this.getRenderId());
	}


}
