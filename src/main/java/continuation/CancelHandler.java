/*
 * Abstract base for handlers whose onCancel receives the cause passed to it.
 */
package continuation;

public abstract class CancelHandler extends i1.q_2 implements V0.l_2 {
   public abstract void onCancel(Throwable cause);
}
