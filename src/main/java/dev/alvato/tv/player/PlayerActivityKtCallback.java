/*
 * Sends one argument to a PlayerActivityKt helper chosen by kind, casting the captured target and
 * the argument to the types that branch needs.
 */
package dev.alvato.tv.player;

import Q.i0_2;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

// One-argument callback; kind selects which lambda body runs on the captured target.
public final class PlayerActivityKtCallback implements H2.c_2 {
   public final int kind;
   public final Object target;

   public PlayerActivityKtCallback(int i, Object obj) {
      this.kind = i;
      this.target = obj;
   }

   @Override
   public final Object invoke(Object p0) {
      switch (this.kind) {
         // Kind 0 needs an ExoPlayer target and a Context argument, kind 1 a c_2 target and a
         // Long, and any other kind an i0_2 target and a Boolean. A mismatch throws
         // ClassCastException, and a null Long or Boolean throws NullPointerException on unboxing.
         case 0:
            return PlayerActivityKt.createPlayerView((ExoPlayer)this.target, (Context)p0);
         case 1:
            long duration = (Long)p0;
            return PlayerActivityKt.seekTo((H2.c_2)this.target, duration);
         default:
            boolean bl = (Boolean)p0;
            return PlayerActivityKt.setStateValue((i0_2)this.target, bl);
      }
   }
}
