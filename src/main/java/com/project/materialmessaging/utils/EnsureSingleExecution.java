package com.project.materialmessaging.utils;

/**
 * A one-shot flag. The first lock() after construction or unlock() wins, and later calls report
 * that the lock is taken. The check and the set are not atomic.
 */
public class EnsureSingleExecution {

	private boolean ensureSingleExecution;
	public EnsureSingleExecution() {
		this.ensureSingleExecution = false;
	}

	/**
	 * Returns false when this call took the lock and true when the lock was already held; the
	 * meaning is inverted compared with a tryLock.
	 */
	public boolean lock(){
		boolean returnValue = true;
		if (!ensureSingleExecution) {
			ensureSingleExecution = true;
			returnValue = false;
		}
		return returnValue;
	}

	public void unlock(){
		ensureSingleExecution = false;
	}
}
