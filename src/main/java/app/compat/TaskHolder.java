/*
 * Links cancelling with the task that is current. cancel() marks the holder cancelled only once
 * and releases the current task outside the lock. setTask() first waits for any release in
 * progress, then releases the new task at once if the holder was already cancelled. The running
 * flag, with wait/notifyAll, stops a task from being swapped while it is being released.
 */
package app.compat;

public final class TaskHolder {
    public Releasable task;
    public boolean cancelled;
    public boolean running;

    public final void cancel() {
        Releasable target;

        synchronized (this) {
            if (this.cancelled) {
                return;
            }

            this.cancelled = true;
            this.running = true;
            target = this.task;
        }

        if (target == null) {
            synchronized (this) {
                this.running = false;
                notifyAll();
            }
            return;
        }

        try {
            target.release();
        } finally {
            synchronized (this) {
                this.running = false;
                notifyAll();
            }
        }
    }

    public final void setTask(Releasable replacement) {
        boolean shouldRelease = false;

        synchronized (this) {
            // Wait until a running cancel() has finished
            while (this.running) {
                try {
                    wait();
                } catch (InterruptedException ignored) {
                }
            }
            // Setting the same task again does nothing, so a task is not released twice.
            if (this.task != replacement) {
                this.task = replacement;
                shouldRelease = this.cancelled;
            }
        }

        if (shouldRelease) {
            // Release happens outside the monitor, as in cancel(), so a slow release does not
            // block other callers.
            replacement.release();
        }
    }
}
