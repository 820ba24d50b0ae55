/*
 * Captures the player UI state, the ExoPlayer, seventeen callbacks, a title and three ints. Each
 * two-argument invoke passes all of them to PlayerActivityKt.playerChrome, followed by the
 * composer and change flags, and returns its result. The fields are final, so every call reuses
 * the same captured references.
 */
package dev.alvato.tv.player;

import Q.o_2;

import androidx.media3.exoplayer.ExoPlayer;

public final class PlayerScreenContent implements H2.e_2 {
   public final PlayerUiState uiState;
   public final ExoPlayer player;
   public final H2.a_2 onPlayPause;
   public final H2.c_2 onSeek;
   public final H2.a_2 onNext;
   public final H2.a_2 onPrevious;
   public final H2.a_2 onRewind;
   public final H2.a_2 onFastForward;
   public final H2.a_2 onSubtitles;
   public final H2.a_2 onAudio;
   public final H2.a_2 onClose;
   public final H2.c_2 onVolume;
   public final H2.c_2 onSpeed;
   public final H2.c_2 onTrackSelect;
   public final H2.c_2 onAspect;
   public final H2.c_2 onSleep;
   public final H2.c_2 onBrightness;
   public final H2.a_2 onShare;
   public final H2.a_2 onInfo;
   public final String title;
   public final int controlsMode;
   public final int timeoutMs;
   public final int flags;

   /**
    * Parameters map to fields strictly by position. They interleave one a_2, one c_2, seven a_2,
    * six c_2 and two a_2, so swapping two parameters of the same type still compiles but connects
    * the wrong action.
    */
   public PlayerScreenContent(PlayerUiState playerUiState, ExoPlayer exoPlayer, H2.a_2 actionSupplier, H2.c_2 argFunction, H2.a_2 actionSupplier2, H2.a_2 actionSupplier3, H2.a_2 actionSupplier4, H2.a_2 actionSupplier5, H2.a_2 actionSupplier6, H2.a_2 actionSupplier7, H2.a_2 actionSupplier8, H2.c_2 argFunction2, H2.c_2 argFunction3, H2.c_2 argFunction4, H2.c_2 argFunction5, H2.c_2 argFunction6, H2.c_2 argFunction7, H2.a_2 actionSupplier9, H2.a_2 actionSupplier10, String string, int i, int i2, int i3) {
      this.uiState = playerUiState;
      this.player = exoPlayer;
      this.onPlayPause = actionSupplier;
      this.onSeek = argFunction;
      this.onNext = actionSupplier2;
      this.onPrevious = actionSupplier3;
      this.onRewind = actionSupplier4;
      this.onFastForward = actionSupplier5;
      this.onSubtitles = actionSupplier6;
      this.onAudio = actionSupplier7;
      this.onClose = actionSupplier8;
      this.onVolume = argFunction2;
      this.onSpeed = argFunction3;
      this.onTrackSelect = argFunction4;
      this.onAspect = argFunction5;
      this.onSleep = argFunction6;
      this.onBrightness = argFunction7;
      this.onShare = actionSupplier9;
      this.onInfo = actionSupplier10;
      this.title = string;
      // The last three int parameters fill controlsMode, timeoutMs and flags, in that order.
      this.controlsMode = i;
      this.timeoutMs = i2;
      this.flags = i3;
   }

   @Override
   public final Object invoke(Object p0, Object p1) {
      // playerChrome gets the captured values in constructor order, with p0 cast to o_2 and p1
      // cast to Integer appended last. A p0 or p1 of another type throws ClassCastException before
      // playerChrome runs.
      return PlayerActivityKt.playerChrome(this.uiState, this.player, this.onPlayPause, this.onSeek, this.onNext, this.onPrevious, this.onRewind, this.onFastForward, this.onSubtitles, this.onAudio, this.onClose, this.onVolume, this.onSpeed, this.onTrackSelect, this.onAspect, this.onSleep, this.onBrightness, this.onShare, this.onInfo, this.title, this.controlsMode, this.timeoutMs, this.flags, (o_2)p0, (Integer)p1);
   }
}
