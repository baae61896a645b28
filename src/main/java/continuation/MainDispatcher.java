/*
 * Main-thread dispatcher base whose describeMain gives a fixed label when this instance is the
 * shared main dispatcher or that dispatcher's immediate variant.
 */
package continuation;

public abstract class MainDispatcher extends CoroutineDispatcher {
   public abstract MainDispatcher getImmediate();

   protected final String describeMain() {
      MainDispatcher main = Dispatchers.getMain();
      String name;
      if (this == main) {
         name = "Dispatchers.Main";
      } else {
         MainDispatcher immediate;
         try {
            immediate = main.getImmediate();
         } catch (UnsupportedOperationException e) {
            immediate = null;
         }

         if (this == immediate) {
            name = "Dispatchers.Main.immediate";
         } else {
            name = null;
         }
      }

      return name;
   }
}
