/*
 * Sends a no-argument call to one of ten static handlers on PlayerActivity$onCreate$2$1, chosen by
 * kind and given the captured activity. invoke returns whatever that handler returns.
 */
package dev.alvato.tv.player;

public final class PlayerActivityActions implements H2.a_2 {
   public final int kind;
   public final PlayerActivity activity;

   /**
    * The constructor takes the activity first and the kind second, which is the reverse of the
    * field order.
    */
   public PlayerActivityActions(PlayerActivity playerActivity, int i) {
      this.kind = i;
      this.activity = playerActivity;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return PlayerActivity$onCreate$2$1.onTogglePlay(this.activity);
         case 1:
            return PlayerActivity$onCreate$2$1.onDismissOverlay(this.activity);
         case 2:
            return PlayerActivity$onCreate$2$1.onFinishSaving(this.activity);
         case 3:
            return PlayerActivity$onCreate$2$1.onReport(this.activity);
         case 4:
            return PlayerActivity$onCreate$2$1.onSkipIntro(this.activity);
         case 5:
            return PlayerActivity$onCreate$2$1.onSkipCredits(this.activity);
         case 6:
            return PlayerActivity$onCreate$2$1.onCycleSubs(this.activity);
         case 7:
            return PlayerActivity$onCreate$2$1.onPlayUpNext(this.activity);
         case 8:
            return PlayerActivity$onCreate$2$1.onResetUi(this.activity);
         // Any kind outside 0 to 8, including negative values, falls through to onBumpControls, so
         // an out-of-range kind is never rejected.
         default:
            return PlayerActivity$onCreate$2$1.onBumpControls(this.activity);
      }
   }
}
