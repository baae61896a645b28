/*
 * Pairs a completed result with an onCancellation callback, and two instances are equal only when
 * both the result and the callback match.
 */
package continuation;

public final class CompletedWithCancellation {
   public final Object result;
   public final V0.l_2 onCancellation;

   public CompletedWithCancellation(Object result, V0.l_2 onCancellation) {
      this.result = result;
      this.onCancellation = onCancellation;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CompletedWithCancellation(result=");
      builder.append(this.result);
      builder.append(", onCancellation=");
      builder.append(this.onCancellation);
      builder.append(')');
      return builder.toString();
   }

   @Override
   public int hashCode() {
      // A null result contributes 0. onCancellation is dereferenced without a check, so it must be
      // non-null, as it is when ResultsKt builds this.
      Object result = this.result;
      int hash;
      if (result == null) {
         hash = 0;
      } else {
         hash = result.hashCode();
      }

      return hash * 31 + this.onCancellation.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CompletedWithCancellation)) {
         return false;
      } else {
         CompletedWithCancellation that = (CompletedWithCancellation)other;
         if (!W0.l_2.a(this.result, that.result)) {
            return false;
         } else {
            return W0.l_2.a(this.onCancellation, that.onCancellation);
         }
      }
   }
}
