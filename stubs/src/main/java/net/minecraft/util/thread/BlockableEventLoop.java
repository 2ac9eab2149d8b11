// Stand-in for Minecraft 1.19.2's BlockableEventLoop (test host; not the game's code).
package net.minecraft.util.thread;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

/** A main thread that runs queued tasks when its owner calls runAllTasks. */
public abstract class BlockableEventLoop<R extends Runnable> implements Executor {
	private final ConcurrentLinkedQueue<Runnable> pending = new ConcurrentLinkedQueue<>();
	private volatile Thread thread;

	/** Makes the calling thread this loop's main thread. */
	public void bindThread() {
		this.thread = Thread.currentThread();
	}

	public boolean isSameThread() {
		return Thread.currentThread() == this.thread;
	}

	@Override
	public void execute(Runnable task) {
		if (isSameThread()) {
			task.run();
		} else {
			pending.add(task);
		}
	}

	public void runAllTasks() {
		Runnable task;
		while ((task = pending.poll()) != null) {
			task.run();
		}
	}
}
