/*
 * Base for option widgets that holds a label, an option list, flag bits and a selection.
 * Subclasses supply refresh and moveTo, which moveAnimated calls in that order after a short
 * pause.
 */
package unnamed;

import com.lannolor.agave.Widget;

public abstract class Control implements Widget {
	protected String label;
	protected String[] options;
	private int flags;
	
	protected int selected= 0;
	protected int target= 0;
	protected boolean enabled= false;
	
	protected int timeout= 50;
	
	protected KeyListener model;
	
	public Control() {
		// This overrides the field initializer, so a new control starts with no selection (-1).
		selected= -1;
	}
	
	public final void setOptions(String[] options, int flags) {
		this.options= options;
		this.flags= flags;
	}
	
	protected final boolean hasFlag(int single) {
		// True when any bit of the argument is set in the flags given to setOptions.
		if ((flags & single) != 0) {
			return true;
		}
		return false;
	}
	
	public final void setEnabled(boolean en) {
		this.enabled= en;
	}
	
	public final void setModel(KeyListener model) {
		this.model= model;
	}
	
	public final void setTimeout(int timeout) {
		this.timeout= timeout;
	}
	
	public final void setLabel(String label) {
		this.label= label;
	}
	
	public final int getSelected() {
		return selected;
	}
	
	public final boolean isEnabled() {
		return enabled;
	}
	
	protected abstract void refresh();
	
	public final synchronized void moveAnimated(final int key, final int endRow, final boolean animated) {
		// While an animated move is still running, selected differs from target and the new
		// request is dropped.
		if (animated && selected != target) {
			return;
		}
		refresh();
		try {
			Thread.sleep(50L);
		} catch (final InterruptedException e) {
			// An interrupted pause is only logged, and the move still happens.
			e.printStackTrace();
		}
		moveTo(key, endRow);
	}
	
	protected abstract void moveTo(final int key, final int endRow);
}
