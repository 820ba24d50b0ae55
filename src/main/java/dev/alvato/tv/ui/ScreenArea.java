/*
 * Three ordered size values; getEntries returns one entry list, built from values() when the enum
 * class initializes.
 */
package dev.alvato.tv.ui;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ScreenArea {
   COMPACT,
   STANDARD,
   WIDE;

   private static final EnumEntries<ScreenArea> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<ScreenArea> getEntries() {
      return $ENTRIES;
   }
}
