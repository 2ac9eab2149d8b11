// Stand-in for Minecraft 1.19.2's RunningOnDifferentThreadException (test host; not the game's code).
package net.minecraft.network.protocol;

public final class RunningOnDifferentThreadException extends RuntimeException {
	public static final RunningOnDifferentThreadException RUNNING_ON_DIFFERENT_THREAD = new RunningOnDifferentThreadException();

	private RunningOnDifferentThreadException() {
		setStackTrace(new StackTraceElement[0]);
	}

	@Override
	public synchronized Throwable fillInStackTrace() {
		return this;
	}
}
