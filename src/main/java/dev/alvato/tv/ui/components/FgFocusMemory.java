/*
 * A single mutable FocusRequester slot: it is null until setLast runs, each later setLast
 * overwrites it, and getLast reads it back.
 */
package dev.alvato.tv.ui.components;

import androidx.compose.ui.focus.FocusRequester;

/** Holds the last remembered focus target. */
public final class FgFocusMemory {
   public static final int $stable = 8;
   private FocusRequester last;

   public final FocusRequester getLast() {
      return this.last;
   }

   public final void setLast(FocusRequester last) {
      this.last = last;
   }
}
