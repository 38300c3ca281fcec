package br.com.zentavio.taxi.taximachine.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.google.android.gms.tasks.Task;
import java.util.concurrent.atomic.AtomicReference;

public final class Wait {
  private Wait() {}

  /** Runs the main looper until ref is set (listeners of Tasks run on the main thread) or ms pass. */
  public static <T> T forValue(AtomicReference<T> ref, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (ref.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      if (ref.get() != null) break;
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    return ref.get();
  }

  /** "ok:<result>", "error:<exception>", "canceled" or "pending" after ms. */
  public static String forTask(Task<?> task, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!task.isComplete() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
    }
    shadowOf(Looper.getMainLooper()).idle();
    if (!task.isComplete()) return "pending";
    if (task.isCanceled()) return "canceled";
    return task.isSuccessful() ? "ok:" + task.getResult() : "error:" + task.getException();
  }
}
