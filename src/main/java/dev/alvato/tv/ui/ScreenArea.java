package dev.alvato.tv.ui;

import B2.EnumEntries;

public enum ScreenArea {
   COMPACT,
   STANDARD,
   WIDE;

   /**
    * Built once from values(), so getEntries() avoids the array copy that values() makes on each
    * call.
    */
   private static final EnumEntries $ENTRIES = Y1.b_2.t(values());

   public static EnumEntries getEntries() {
      return $ENTRIES;
   }
}
