package fr.valnoren.boot.concurrency;

import fr.valnoren.boot.util.Resettable;

/**
 * This class implements synchronization similar to standard "Manual reset event" primitive:
 * threads can wait for a event to occur. When it occurred,
 * all threads are notified and new threads are not waiting.
 * The event can be reset.
 * 
 */

public final class ManualResetEvent implements Resettable {
  
  private final Object monitor = new Object();
  /**
   * This is volatile because reset() writes it without holding the monitor.
   */
  private volatile boolean set = false;
  
  /**
   * Creates a manual reset event.
   * @param set the initial state of the event.
   */
  
  public ManualResetEvent(boolean set) {
    this.set = set;
  }

  /**
   * Wait until the event is set.
   * @throws InterruptedException if the waiting thread is interrupted.
   */
  
  public void waitOne() throws InterruptedException {
    synchronized (monitor) {
      // The loop re-checks the flag after every wake-up, so spurious wake-ups are ignored and an
      // already-set event returns at once.
      while (!set)
        monitor.wait();
    }
  }
  
  /**
   * Wait until the event is set or the timeout expires.
   * @param timeoutMilliseconds maximum waiting time, in milliseconds.
   * @return <code>true</code> if the event is set.
   * @throws InterruptedException if the waiting thread is interrupted.
   */
  
  public boolean waitOne(long timeoutMilliseconds) throws InterruptedException {
    synchronized (monitor) {
      if (set) return true;
      // The deadline is fixed once, so repeated wake-ups never extend the total wait. For example,
      // with a timeout of 500 and a wake-up after 200, it waits about 300 more. A timeout of zero
      // or less returns the current state without waiting.
      long deadline = System.currentTimeMillis() + timeoutMilliseconds;
      long remaining = timeoutMilliseconds;
      while (!set && remaining > 0) {
        monitor.wait(remaining);
        remaining = deadline - System.currentTimeMillis();
      }
      return set;
    }
  }
  
  /**
   * Sets the event.
   * When the event is set, it notifies all waiting threads.
   */
  
  public void set() {
    synchronized (monitor) {
      set = true;
      // notifyAll releases every waiter, not just one.
      monitor.notifyAll();
    }
  }

  @Override
  public void reset() {
    set = false;
  }
}
