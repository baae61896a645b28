/*
 * Converts raw result values into completed-state objects: failures become unhandled
 * CompletedExceptionally, and callbacks are wrapped in CompletedWithCancellation. recoverResult
 * turns a stored state back into a result value.
 */
package continuation;

public abstract class ResultsKt {
   // bit 1 of mask makes onCancellation default to null
   public static Object toCompletedStateOnCancelDefault(Object state, V0.l_2 onCancellation, int mask, Object marker) {
      if ((mask & 1) != 0) {
         onCancellation = null;
      }

      return toCompletedStateOnCancel(state, onCancellation);
   }

   public static final Object recoverResult(Object state, N0.d_2 uCont) {
      // A stored failure is rebuilt from its cause through K0.m_2.a before wrapping. Any other
      // state is wrapped as it is.
      if (state instanceof CompletedExceptionally) {
         K0.l_2.a_2 companion = K0.l_2.i;
         return K0.l_2.a(K0.m_2.a(((CompletedExceptionally)state).cause));
      } else {
         return K0.l_2.a(state);
      }
   }

   public static final Object toCompletedStateOnCancel(Object state, V0.l_2 onCancellation) {
      Throwable cause = K0.l_2.b(state);
      // Mask 2 forces handled to false. When there is no cause and no callback, state is returned
      // unchanged rather than wrapped.
      return (Object)(cause != null ? new CompletedExceptionally(cause, false, 2, (W0.g_2)null) : (onCancellation != null ? new CompletedWithCancellation(state, onCancellation) : state));
   }

   public static final Object toCompletedState(Object state, CancellableContinuation cont) {
      Throwable cause = K0.l_2.b(state);
      // Same failure path as toCompletedStateOnCancel, but success is never wrapped with a
      // callback.
      return (Object)(cause != null ? new CompletedExceptionally(cause, false, 2, (W0.g_2)null) : state);
   }
}
