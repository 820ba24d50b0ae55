/*
 * Stores a target, a value, a number and flags so that one of five composable calls can be
 * replayed with a composer and an Integer. Kinds 0 to 2 pass the fields to static functions in
 * AuroraKt, FgKitKt and HomeScreenKt. Kinds 3 and higher first fold flags through u_2.y and then
 * call c on the target itself.
 */
package dev.alvato.tv.ui.components;

import A.J_2;

import H2.Function0;

import Q.Composer;
import Q.u_2;

import dev.alvato.tv.ui.MiniPlayerLink;
import dev.alvato.tv.ui.screens.HomeScreenKt;

import e0.p_2;

import z.h_2;

public final class ComponentContentLambda implements H2.Function2 {
   public final int kind;
   public final Object target;
   public final int number;
   public final Object value;
   public final int flags;

   public ComponentContentLambda( final J_2 target, final int number, final Object value, final int flags, final int kind ) {
      this.kind = kind;
      this.target = target;
      this.number = number;
      this.value = value;
      this.flags = flags;
   }

   public ComponentContentLambda( final Object target, final Object value, final int number, final int flags, final int kind ) {
      this.kind = kind;
      this.target = target;
      this.value = value;
      this.number = number;
      this.flags = flags;
   }

   /**
    * Fixes kind 1 and stores modifier in value and content in target, which are the slots kind 1
    * casts in invoke.
    */
   public ComponentContentLambda( final p_2 modifier, final H2.Function2 content, final int number, final int flags ) {
      this.kind = 1;
      this.value = modifier;
      this.target = content;
      this.number = number;
      this.flags = flags;
   }

   @Override
   public final Object invoke( final Object composer, final Object force ) {
      switch (this.kind) {
         case 0:
            return AuroraKt.invokeAuroraBackdrop( (Boolean)this.target, (p_2)this.value, this.number, this.flags, (Composer)composer, (Integer)force );
         case 1:
            return FgKitKt.callFgGlassPanel( (p_2)this.value, (H2.Function2)this.target, this.number, this.flags, (Composer)composer, (Integer)force );
         case 2:
            return HomeScreenKt.nowPlayingNavEntry( (MiniPlayerLink)this.target, (Function0)this.value, this.number, this.flags, (Composer)composer, (Integer)force );
         case 3: {
            // Sets the lowest bit first, so flags 4 becomes 5 and flags 5 stays 5 before u_2.y
            // sees it.
            int updated = u_2.y( this.flags | 1 );
            ( (y.i_2)this.target ).c( this.number, this.value, (Composer)composer, updated );
            return x2.Unit.INSTANCE;
         }
         // Every kind outside 0 to 3 lands here and needs a target of type z.h_2.
         default: {
            int updated = u_2.y( this.flags | 1 );
            ( (h_2)this.target ).c( this.number, this.value, (Composer)composer, updated );
            return x2.Unit.INSTANCE;
         }
      }
   }
}
