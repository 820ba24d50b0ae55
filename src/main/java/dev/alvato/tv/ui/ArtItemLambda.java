/*
 * Binds one g0_2 into a one-argument callback: kind 0 passes the result as h_2 to
 * ArtKt.advanceOnBlankSuccess, and any other kind passes it as f_2 to
 * ArtKt.recomposeAsyncImage$lambda$0.
 */
package dev.alvato.tv.ui;

import Q.g0_2;

import a2.f_2;
import a2.h_2;

public final class ArtItemLambda implements H2.Function1 {
   public final int kind;
   public final g0_2 state;

   public ArtItemLambda( final g0_2 state, final int kind ) {
      this.kind = kind;
      this.state = state;
   }

   @Override
   public final Object invoke( final Object result ) {
      switch (this.kind) {
         case 0:
            return ArtKt.advanceOnBlankSuccess( this.state, (h_2)result );
         default:
            return ArtKt.recomposeAsyncImage$lambda$0( this.state, (f_2)result );
      }
   }
}
