package com.bradero.KryptonHybrid.shared.network.flow;

/**
 * A connection whose outbound channel can be switched between flushing after every send and
 * holding sends until auto-flush is turned back on.
 */
public interface ConfigurableAutoFlush {

	/**
	 * FlushWindows relies on a true-then-false pair to release held sends before holding new ones.
	 */
	void setShouldAutoFlush(boolean shouldAutoFlush);

	boolean isAutoFlushing();

}
