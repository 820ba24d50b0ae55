/*
 * Holds one target object and, on invoke, hands it to a static helper picked by kind: kind 0 casts
 * it to MusicPlaybackService for AlvaToRootKt$AlvaToRoot$6, and any other kind casts it to i0_2
 * for AlvaToRootKt.ExitHost$lambda$5$lambda$3$lambda$2$lambda$1.
 */
package dev.alvato.tv.ui;

import H2.Function0;

import Q.i0_2;

import dev.alvato.tv.music.MusicPlaybackService;

public final class AlvaToRootSupplier implements Function0 {
   public final int kind;
   public final Object target;

   public AlvaToRootSupplier( final int kind, final Object target ) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return AlvaToRootKt$AlvaToRoot$6.AlvaToRoot$lambda$7$lambda$5$lambda$4( (MusicPlaybackService)this.target );
         default:
            return AlvaToRootKt.ExitHost$lambda$5$lambda$3$lambda$2$lambda$1( (i0_2)this.target );
      }
   }
}
