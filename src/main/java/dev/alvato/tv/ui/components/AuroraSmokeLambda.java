/*
 * Replays one of two background effect calls with a composer and an Integer, using the captured
 * active, level, modifier, changed and defaults values.
 */
package dev.alvato.tv.ui.components;

import Q.Composer;

import e0.p_2;

public final class AuroraSmokeLambda implements H2.Function2 {
   public final int kind;
   /**
    * This is a boxed Boolean, so it may hold null, and it is forwarded without a check.
    */
   public final Boolean active;
   public final float level;
   public final p_2 modifier;
   public final int changed;
   public final int defaults;

   /**
    * Passing level before modifier selects kind 0, which calls AuroraKt.invokeAuroraOverlay.
    */
   public AuroraSmokeLambda( final Boolean active, final float level, final p_2 modifier, final int changed, final int defaults ) {
      this.kind = 0;
      this.active = active;
      this.level = level;
      this.modifier = modifier;
      this.changed = changed;
      this.defaults = defaults;
   }

   /**
    * Passing modifier before level selects kind 1, which calls SmokeKt.smokeLayerAt with the same
    * argument order as kind 0.
    */
   public AuroraSmokeLambda( final Boolean active, final p_2 modifier, final float level, final int changed, final int defaults ) {
      this.kind = 1;
      this.active = active;
      this.modifier = modifier;
      this.level = level;
      this.changed = changed;
      this.defaults = defaults;
   }

   @Override
   public final Object invoke( final Object composer, final Object force ) {
      switch (this.kind) {
         case 0:
            return AuroraKt.invokeAuroraOverlay( this.active, this.level, this.modifier, this.changed, this.defaults, (Composer)composer, (Integer)force );
         default:
            return SmokeKt.smokeLayerAt( this.active, this.level, this.modifier, this.changed, this.defaults, (Composer)composer, (Integer)force );
      }
   }
}
