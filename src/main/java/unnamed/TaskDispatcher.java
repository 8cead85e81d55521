/*
 * Coordinates load and display tasks. Requests are wrapped in a TaskSubmitter and run on a default
 * distributor executor, while display tasks go to the secondary executor. It keeps a
 * target-id-to-name map, per-name locks, the active, ready and suspended flags, and a monitor that
 * markInactive wakes. shutdown stops the executors it created and clears both maps, and
 * refreshExecutors later replaces any such executor found shut down so work can resume.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

class TaskDispatcher {
	
	final LoaderConfig config;
	
	private Executor defaultExecutor;
	
	Executor primaryExecutor;
	Executor secondaryExecutor;
	
	private final Map<Integer, String> nameById;
	/**
	 * Weak keys let a lock's entry disappear once its name string is no longer referenced
	 * elsewhere; getLock then creates a new lock.
	 */
	private final Map<String, ReentrantLock> locks;
	
	private final AtomicBoolean active = new AtomicBoolean(false);
	private final AtomicBoolean ready = new AtomicBoolean(false);
	private final AtomicBoolean suspended = new AtomicBoolean(false);
	
	private final Object monitor = new Object();
	
	TaskDispatcher(LoaderConfig config) {
		this.nameById = Collections.synchronizedMap(new HashMap<>());
		this.locks = Collections.synchronizedMap(new WeakHashMap<>());
		
		this.config = config;
		primaryExecutor = this.config.primaryExecutor;
		secondaryExecutor = this.config.secondaryExecutor;
		defaultExecutor = ExecutorFactory.createDistributor();
	}
	
	private Executor createExecutor() {
		return ExecutorFactory.createExecutor(config.threadPoolSize, config.threadPriority, config.queueType);
	}
	
	// Recreates executors that were shut down, unless they were supplied by the configuration
	final void refreshExecutors() {
		// The cast requires a non-custom executor to be an ExecutorService; custom executors are
		// never replaced here.
		if (!config.customPrimaryExecutor && ((ExecutorService) primaryExecutor).isShutdown()) primaryExecutor = createExecutor();
		if (!config.customSecondaryExecutor && ((ExecutorService) secondaryExecutor).isShutdown()) secondaryExecutor = createExecutor();
	}
	
	boolean isSuspended() {
		return suspended.get();
	}

	void markActive() {
		active.set(true);
	}

	void markInactive() {
		active.set(false);
		// The flag is cleared before notifying so woken waiters see it false; notifyAll needs the
		// monitor held.
		synchronized (monitor) {
			monitor.notifyAll();
		}
	}

	void shutdown() {
		// shutdownNow interrupts running tasks; the default executor is left running.
		if (!config.customPrimaryExecutor) ((ExecutorService) primaryExecutor).shutdownNow();
		if (!config.customSecondaryExecutor) ((ExecutorService) secondaryExecutor).shutdownNow();
		nameById.clear();
		locks.clear();
	}

	void enqueueRequest(LoadTask task) {
		defaultExecutor.execute(new TaskSubmitter(this, task));
	}

	String getNameFor(ImageTarget imageTarget) {
		return nameById.get(imageTarget.getId());
	}

	boolean isReady() {
		return ready.get();
	}

	/**
	 * Submit task to {@link TaskDispatcher#secondaryExecutor}
	 * @param task the task need to submit
	 */
	void executeOnNetwork(DisplayTask task) {
		// Refreshing first replaces a secondary executor stopped by shutdown instead of submitting
		// to it.
		refreshExecutors();
		secondaryExecutor.execute(task);
	}

	void setSuspended(boolean paused) {
		suspended.set(paused);
	}

	Object getMonitor() {
		return monitor;
	}

	void putName(ImageTarget info, String name) {
		nameById.put(info.getId(), name);
	}

	void removeName(ImageTarget info) {
		nameById.remove(info.getId());
	}

	void setReady(boolean ready) {
		this.ready.set(ready);
	}

	void execute(Runnable runnable) {
		defaultExecutor.execute(runnable);
	}

	ReentrantLock getLock(String name) {
		// Locking the map makes lookup and insert one step, so concurrent callers with the same
		// name share one lock.
		synchronized (locks) {
			ReentrantLock lock = locks.get(name);
			if(lock == null) {
				lock = new ReentrantLock();
				locks.put(name, lock);
			}
			return lock;
		}
	}

	AtomicBoolean getActiveFlag() {
		return active;
	}
}
