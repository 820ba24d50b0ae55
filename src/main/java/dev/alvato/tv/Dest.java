/*
 * Lists the app's navigation destinations as enum constants and exposes them as a Kotlin
 * EnumEntries list built once from values().
 */
package dev.alvato.tv;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum Dest {
   SignIn,
   Home,
   Library,
   Search,
   Live,
   Music,
   Detail,
   Artist,
   Album,
   Settings,
   About,
   Report,
   Customize;

   private static final EnumEntries<Dest> $ENTRIES = EnumEntriesKt.enumEntries(values());

   public static EnumEntries<Dest> getEntries() {
      return $ENTRIES;
   }

}
