/*
 * Sends one argument, plus the captured activity, to a PlayerActivity$onCreate$2$1 handler chosen
 * by kind. Kinds 0 to 2 expect a String, 3 a Float, 4 an Integer, and 5 and every other kind a
 * Long.
 */
package dev.alvato.tv.player;

public final class PlayerActivityValueCallback implements H2.c_2 {
   public final int kind;
   public final PlayerActivity activity;

   public PlayerActivityValueCallback(PlayerActivity playerActivity, int i) {
      this.kind = i;
      this.activity = playerActivity;
   }

   @Override
   public final Object invoke(Object p0) {
      switch (this.kind) {
         case 0:
            return PlayerActivity$onCreate$2$1.onSubPicked(this.activity, (String)p0);
         case 1:
            return PlayerActivity$onCreate$2$1.onAudioPicked(this.activity, (String)p0);
         case 2:
            return PlayerActivity$onCreate$2$1.onQualityPicked(this.activity, (String)p0);
         case 3:
            // The argument is only cast, never parsed or converted. An Integer sent to a Float or
            // Long branch, for example, throws ClassCastException.
            return PlayerActivity$onCreate$2$1.onSpeedPicked(this.activity, (Float)p0);
         case 4:
            return PlayerActivity$onCreate$2$1.onPickSleep(this.activity, (Integer)p0);
         case 5:
            return PlayerActivity$onCreate$2$1.onSeekTo(this.activity, (Long)p0);
         // Any kind above 5, or a negative one, takes this branch and seeks by the Long amount.
         default:
            return PlayerActivity$onCreate$2$1.onSeekBy(this.activity, (Long)p0);
      }
   }
}
