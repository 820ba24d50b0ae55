/*
 * Captures the arguments of one of three screen composables so the call can be replayed with a
 * composer and an Integer. The constructor used fixes kind: a String item targets
 * ExitDialogKt.DialogPillRestart, a PlexItem targets HomeScreenKt.continueWatchingCard, and a List
 * targets NowPlayingScreenKt.recomposeUpNextPanel. The shared Object fields are cast back per kind
 * in invoke, and number and flags pass through unchanged.
 */
package dev.alvato.tv.ui;

import H2.Function0;
import H2.Function1;

import Q.Composer;

import dev.alvato.tv.data.PlexItem;
import dev.alvato.tv.ui.screens.HomeScreenKt;
import dev.alvato.tv.ui.screens.NowPlayingScreenKt;

import e0.p_2;

import j0.y_2;

import java.util.List;

public final class ScreenContentLambda implements H2.Function2 {
   public final int kind;
   public final Object item;
   // Modifier for kinds 0 and 1, selection callback for kind 2.
   public final Object modifierOrHandler;
   public final Function0 action;
   // Focus target for kinds 0 and 2, second action for kind 1.
   public final Object focusOrAction;
   public final int number;
   public final int flags;

   public ScreenContentLambda( final String item, final p_2 modifier, final y_2 focus, final Function0 action, final int number, final int flags ) {
      this.kind = 0;
      this.item = item;
      this.modifierOrHandler = modifier;
      this.focusOrAction = focus;
      this.action = action;
      this.number = number;
      this.flags = flags;
   }

   /**
    * Kind 2 takes number second, which matches recomposeUpNextPanel, where number follows the
    * list.
    */
   public ScreenContentLambda( final List item, final int number, final y_2 focus, final Function1 handler, final Function0 action, final int flags ) {
      this.kind = 2;
      this.item = item;
      this.number = number;
      this.focusOrAction = focus;
      this.modifierOrHandler = handler;
      this.action = action;
      this.flags = flags;
   }

   /**
    * Kind 1 stores secondAction in focusOrAction, and invoke casts it back to Function0.
    */
   public ScreenContentLambda( final PlexItem item, final p_2 modifier, final Function0 action, final Function0 secondAction, final int number, final int flags ) {
      this.kind = 1;
      this.item = item;
      this.modifierOrHandler = modifier;
      this.action = action;
      this.focusOrAction = secondAction;
      this.number = number;
      this.flags = flags;
   }

   @Override
   public final Object invoke( final Object composer, final Object force ) {
      switch (this.kind) {
         case 0:
            return ExitDialogKt.DialogPillRestart( (String)this.item, (p_2)this.modifierOrHandler, (y_2)this.focusOrAction, this.action, this.number, this.flags, (Composer)composer, (Integer)force );
         case 1:
            return HomeScreenKt.continueWatchingCard( (PlexItem)this.item, (p_2)this.modifierOrHandler, this.action, (Function0)this.focusOrAction, this.number, this.flags, (Composer)composer, (Integer)force );
         // Only kind 2 reaches here, since the three constructors set the final kind field to 0, 1
         // or 2.
         default:
            return NowPlayingScreenKt.recomposeUpNextPanel( (List)this.item, this.number, (y_2)this.focusOrAction, (Function1)this.modifierOrHandler, this.action, this.flags, (Composer)composer, (Integer)force );
      }
   }
}
