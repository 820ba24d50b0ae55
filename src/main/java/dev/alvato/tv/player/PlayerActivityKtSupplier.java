/*
 * Takes no argument and calls PlayerActivityKt.seekBackward with the captured callback when kind
 * is 0, or seekForward for any other kind.
 */
package dev.alvato.tv.player;

public final class PlayerActivityKtSupplier implements H2.a_2 {
   public final int kind;
   public final H2.c_2 callback;

   public PlayerActivityKtSupplier(H2.c_2 argFunction, int i) {
      this.kind = i;
      this.callback = argFunction;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return PlayerActivityKt.seekBackward(callback);
         default:
            return PlayerActivityKt.seekForward(callback);
      }
   }
}
