/*
 * Abstract base for UI-triggered events that holds the ActionRef behind the event and a navigation
 * position string. The actionRef can be replaced later, while navPos is fixed at construction.
 */
package fi.fenravo.kit.analytics.events;

import fi.fenravo.kit.analytics.ActionRef;

public abstract class UiEvent extends Event {

	private static final long serialVersionUID = 19766139513560748L;
	
	private ActionRef actionRef;
    private String navPos;

    public UiEvent(ActionRef actionRef, String navPos) {
        this.actionRef = actionRef;
        this.navPos = navPos;
    }

    public ActionRef getActionRef() {
        return actionRef;
    }

    public void setActionRef(ActionRef actionRef) {
        this.actionRef = actionRef;
    }

    public String getNavPos() {
        return navPos;
    }
}
