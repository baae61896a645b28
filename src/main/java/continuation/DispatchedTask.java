/*
 * Task that builds its delegate from block at construction and hands the delegate and itself
 * onward after completion.
 */
package continuation;

final class DispatchedTask extends AbstractTask {
   private final N0.d_2 delegate;

   public DispatchedTask(N0.g_2 context, V0.p_2 block) {
      super(context, false);
      this.delegate = O0.b_2.a(block, this, this);
   }

   @Override
   protected void afterCompletion() {
      j1.a_2.b(this.delegate, this);
   }
}
