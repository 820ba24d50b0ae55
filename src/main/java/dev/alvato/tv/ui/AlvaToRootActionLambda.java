/*
 * Wraps an AppViewModel as a no-argument function: invoke passes the model to one of two static
 * helpers on AlvaToRootKt$AlvaToRoot$6, chosen by kind, and returns that helper's result.
 */
package dev.alvato.tv.ui;

import H2.Function0;

import dev.alvato.tv.AppViewModel;

public final class AlvaToRootActionLambda implements Function0 {
   public final int kind;
   public final AppViewModel model;

   public AlvaToRootActionLambda( final AppViewModel model, final int kind ) {
      this.kind = kind;
      this.model = model;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return AlvaToRootKt$AlvaToRoot$6.AlvaToRoot$lambda$1$lambda$0( this.model );
         // Any kind other than 0 lands here.
         default:
            return AlvaToRootKt$AlvaToRoot$6.AlvaToRoot$lambda$7$lambda$3$lambda$2( this.model );
      }
   }
}
