/*
 * Pairs one FgFocusMemory with one y_2 as a one-argument callback: kind 0 sends a g_2 event to
 * FgKitKt.invoke$restoreLastFocus, and kind 1 sends an r_2 event to invoke$configureRestoreFocus.
 */
package dev.alvato.tv.ui.components;

import j0.g_2;
import j0.r_2;
import j0.y_2;

public final class FocusMemoryLambda implements H2.Function1 {
   public final int kind;
   public final FgFocusMemory memory;
   public final y_2 requester;

   /**
    * Argument order alone picks the kind: memory first gives kind 0, and requester first gives
    * kind 1.
    */
   public FocusMemoryLambda( final FgFocusMemory memory, final y_2 requester ) {
      this.kind = 0;
      this.memory = memory;
      this.requester = requester;
   }

   public FocusMemoryLambda( final y_2 requester, final FgFocusMemory memory ) {
      this.kind = 1;
      this.requester = requester;
      this.memory = memory;
   }

   @Override
   public final Object invoke( final Object event ) {
      switch (this.kind) {
         case 0:
            return FgKitKt.invoke$restoreLastFocus( this.memory, this.requester, (g_2)event );
         default:
            return FgKitKt.invoke$configureRestoreFocus( this.requester, this.memory, (r_2)event );
      }
   }
}
