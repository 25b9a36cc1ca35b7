/*
 * A flag gate where lock() returns false only for the first call after construction or unlock().
 */
package com.project.materialmessaging.utils;

public class EnsureSingleExecution {

	private boolean locked;
	public EnsureSingleExecution() {
		this.locked = false;
	}

	public boolean lock(){
		boolean alreadyLocked = true;
		if (!locked) {
			locked = true;
			alreadyLocked = false;
		}
		return alreadyLocked;
	}

	public void unlock(){
		locked = false;
	}
}
