package it.zenviro.comp.emu;

import com.telbetix.comp.webup.dao.FunUtilityDAO;
import com.telbetix.webui.EmulatorUndo;

import it.zenviro.comp.TelbetixUIComponent;

import javax.enterprise.event.Observes;
import javax.enterprise.inject.Model;
import javax.inject.Inject;

/**
 * Observer of session release event
 **/
@Model
public class EmulatorSessionObserver {

	@Inject
	FunUtilityDAO funUtilityDAO;

	/**
	 * call the close emulation session for stored  stack and buffer name
	 * 
	 * @param component the TelbetixUIComponent holding the emulation request
	 */
	public void closeEmulationSession(@Observes @EmulatorUndo TelbetixUIComponent component) {
		// The emulator window is closed only when stack and buffer are both present; notifyFromA
		// may be null and is passed through as is.
		if (null != component && null != component.getEmulationRequest()) {
			String stackCode = component.getEmulationRequest().getStack();
			String buffer = component.getEmulationRequest().getBuffer();
			String notifyFromA = component.getEmulationRequest().getNotifyFromA();
			if (null != stackCode && null != buffer) {
				getFunUtilityDAO().closeEmulatorWindow(stackCode, buffer, notifyFromA);
			}
		}
	}

	/**
	 * @return the dao
	 */
	FunUtilityDAO getFunUtilityDAO() {
		return funUtilityDAO;
	}

	/**
	 * @param funUtilityDAO the dao to set
	 */
	void setFunUtilityDAO(FunUtilityDAO funUtilityDAO) {
		this.funUtilityDAO = funUtilityDAO;
	}

}
