/*
 * Packs four captured values into a no-argument function whose kind picks the work. Kind 0
 * forwards a view model, a context and two i0_2 values to AlvaToRootKt.invoke$handleBackPressed.
 * Any other kind reads the fields as a start Float, a D_2, a target Float and a C_2, updates the
 * D_2 in place and returns Unit.
 */
package dev.alvato.tv.ui;

import H2.Function0;

import Q.i0_2;

import android.content.Context;

import dev.alvato.tv.AppViewModel;

import o.C_2;
import o.D_2;
import o.W_2;

import x2.Unit;

public final class AlvaToRootLambda implements Function0 {
   public final int kind;
   public final Object viewModelOrStart;
   public final Object contextOrAnimation;
   public final Object stateOrTarget;
   public final Object stateOrScope;

   /**
    * The fields are plain Objects, so a value that does not match kind fails with
    * ClassCastException in invoke, not here.
    */
   public AlvaToRootLambda( final Object viewModelOrStart, final Object contextOrAnimation, final Object stateOrTarget, final Object stateOrScope, final int kind ) {
      this.kind = kind;
      this.viewModelOrStart = viewModelOrStart;
      this.contextOrAnimation = contextOrAnimation;
      this.stateOrTarget = stateOrTarget;
      this.stateOrScope = stateOrScope;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return AlvaToRootKt.invoke$handleBackPressed( (AppViewModel)this.viewModelOrStart, (Context)this.contextOrAnimation, (i0_2)this.stateOrTarget, (i0_2)this.stateOrScope );
         default:
            // Restart the animation only when its start or target value changed.
            D_2 animation = (D_2)this.contextOrAnimation;
            // Float.equals returns false for null, so an unset stored value counts as changed; it
            // also treats 0.0f and -0.0f as different values.
            if ( !((Float)this.viewModelOrStart).equals( animation.d ) || !((Float)this.stateOrTarget).equals( animation.e ) ) {
               animation.d = (Float)this.viewModelOrStart;
               animation.e = (Float)this.stateOrTarget;
               animation.g = new W_2( (C_2)this.stateOrScope, o.d_2.j, (Float)this.viewModelOrStart, (Float)this.stateOrTarget, null );
               animation.k.b.setValue( Boolean.TRUE );
               animation.h = false;
               animation.i = true;
            }

            return Unit.INSTANCE;
      }
   }
}
