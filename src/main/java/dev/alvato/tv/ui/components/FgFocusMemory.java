package dev.alvato.tv.ui.components;

import j0.y_2;

/** Holds the last remembered focus target. */
public final class FgFocusMemory {
   public static final int $stable = 8;
   /**
    * This is null until setLast is called, so getLast may return null.
    */
   private y_2 last;

   public final y_2 getLast() {
      return this.last;
   }

   public final void setLast(y_2 last) {
      this.last = last;
   }
}
