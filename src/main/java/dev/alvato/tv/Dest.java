package dev.alvato.tv;

import Y1.b_2;

/**
 * Declaration order fixes each ordinal(), and values() hands $ENTRIES the same order.
 */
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

   private static final B2.a_2 $ENTRIES = b_2.t(values());

   public static B2.a_2 getEntries() {
      return $ENTRIES;
   }

}
