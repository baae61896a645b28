/*
 * Records a continuation's finished state as five final fields: the result, an optional cancel
 * handler, an optional onCancellation callback, an idempotentResume value and a cancel cause. The
 * two mask-based helpers build altered instances, and equals and hashCode compare all five fields.
 * isCancelled is decided only by whether cancelCause is set. invokeHandlers passes the stored
 * handlers back to the given continuation so it can run them with a cause.
 */
package continuation;

final class CompletedContinuation {
   public final Object result;
   public final JobNode cancelHandler;
   public final V0.l_2 onCancellation;
   public final Object idempotentResume;
   public final Throwable cancelCause;

   public CompletedContinuation(Object result, JobNode cancelHandler, V0.l_2 onCancellation, Object idempotentResume, Throwable cancelCause) {
      this.result = result;
      this.cancelHandler = cancelHandler;
      this.onCancellation = onCancellation;
      this.idempotentResume = idempotentResume;
      this.cancelCause = cancelCause;
   }

   // each set bit in mask takes that argument from the original instead
   public static CompletedContinuation copyDefault(CompletedContinuation original, Object result, JobNode cancelHandler, V0.l_2 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, Object marker) {
      if ((mask & 1) != 0) {
         result = original.result;
      }

      if ((mask & 2) != 0) {
         cancelHandler = original.cancelHandler;
      }

      if ((mask & 4) != 0) {
         onCancellation = original.onCancellation;
      }

      if ((mask & 8) != 0) {
         idempotentResume = original.idempotentResume;
      }

      if ((mask & 16) != 0) {
         cancelCause = original.cancelCause;
      }

      // The copy is made after every masked argument has been swapped, so the new instance
      // reflects the mix of original and given values.
      return original.copy(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
   }

   public final CompletedContinuation copy(Object result, JobNode cancelHandler, V0.l_2 onCancellation, Object idempotentResume, Throwable cancelCause) {
      return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
   }

   public final boolean isCancelled() {
      return this.cancelCause != null;
   }

   /**
    * The cancel handler runs before onCancellation, and a null field skips its own call. When both
    * are set, both run with the same cause.
    */
   public final void invokeHandlers(CancellableContinuationImpl cont, Throwable cause) {
      JobNode handler = this.cancelHandler;
      if (handler != null) {
         cont.callCancelHandler(handler, cause);
      }

      V0.l_2 onCancel = this.onCancellation;
      if (onCancel != null) {
         cont.callOnCancellation(onCancel, cause);
      }
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CompletedContinuation(result=");
      builder.append(this.result);
      builder.append(", cancelHandler=");
      builder.append(this.cancelHandler);
      builder.append(", onCancellation=");
      builder.append(this.onCancellation);
      builder.append(", idempotentResume=");
      builder.append(this.idempotentResume);
      builder.append(", cancelCause=");
      builder.append(this.cancelCause);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public int hashCode() {
      // Each field is folded in order by multiplying the running value by 31. A null field adds 0,
      // so two instances whose fields are all null hash to 0.
      Object result = this.result;
      int hash = (result == null ? 0 : result.hashCode()) * 31;
      JobNode handler = this.cancelHandler;
      hash = (hash + (handler == null ? 0 : handler.hashCode())) * 31;
      V0.l_2 onCancel = this.onCancellation;
      hash = (hash + (onCancel == null ? 0 : onCancel.hashCode())) * 31;
      Object resume = this.idempotentResume;
      hash = (hash + (resume == null ? 0 : resume.hashCode())) * 31;
      Throwable cause = this.cancelCause;
      return hash + (cause != null ? cause.hashCode() : 0);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CompletedContinuation)) {
         return false;
      } else {
         CompletedContinuation that = (CompletedContinuation)other;
         // The fields are checked in declaration order, and the first one that differs ends the
         // comparison with false.
         if (!W0.l_2.a(this.result, that.result)) {
            return false;
         } else if (!W0.l_2.a(this.cancelHandler, that.cancelHandler)) {
            return false;
         } else if (!W0.l_2.a(this.onCancellation, that.onCancellation)) {
            return false;
         } else if (!W0.l_2.a(this.idempotentResume, that.idempotentResume)) {
            return false;
         } else {
            return W0.l_2.a(this.cancelCause, that.cancelCause);
         }
      }
   }

   // each set bit in mask replaces that argument with null; bit 1 is ignored
   public CompletedContinuation(Object result, JobNode cancelHandler, V0.l_2 onCancellation, Object idempotentResume, Throwable cancelCause, int mask, W0.g_2 marker) {
      this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation,
            (mask & 8) != 0 ? null : idempotentResume, (mask & 16) != 0 ? null : cancelCause);
   }
}
