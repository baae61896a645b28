/*
 * Pairs a failure cause with a handled flag held in a volatile int. The flag can move from 0 to 1
 * once, atomically, through makeHandled, and isHandled reads it through the same updater.
 */
package continuation;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class CompletedExceptionally {

   /**
    * The updater finds _handled by its name, so that field must stay a volatile int named exactly
    * _handled.
    */
   private static final AtomicIntegerFieldUpdater handledUpdater;
   public final Throwable cause;
   private volatile int _handled;

   static {
      AtomicIntegerFieldUpdater updater = AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "_handled");
      handledUpdater = updater;
   }

   public CompletedExceptionally(Throwable cause, boolean handled) {
      this.cause = cause;
      this._handled = handled ? 1 : 0;
   }

   public final boolean isHandled() {
      boolean handled;
      if (handledUpdater.get(this) != 0) {
         handled = true;
      } else {
         handled = false;
      }

      return handled;
   }

   /**
    * Only the caller whose compare-and-set moves 0 to 1 gets true. The method returns false if the
    * object was built with handled true or was already marked.
    */
   public final boolean makeHandled() {
      return handledUpdater.compareAndSet(this, 0, 1);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append(DebugStrings.getClassSimpleName(this));
      builder.append('[');
      builder.append(this.cause);
      builder.append(']');
      return builder.toString();
   }

   // bit 2 of mask makes handled default to false
   public CompletedExceptionally(Throwable cause, boolean handled, int mask, W0.g_2 marker) {
      this(cause, (mask & 2) != 0 ? false : handled);
   }
}
