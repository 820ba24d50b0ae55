package dev.alvato.tv.ui.components;

import l0.r_2;
import l0.w_2;

/** Colour tokens of the UI, as packed colour values. */
public final class FgInk {
   public static final int $stable = 0;
   public static final FgInk INSTANCE = new FgInk();
   /**
    * Every token is fixed when the class loads. text reuses r_2.c, so changing r_2.c changes text
    * too.
    */
   private static final long text = r_2.c;
   private static final long sub = w_2.d(3103784959L);
   private static final long dim = w_2.d(2248146943L);
   /**
    * These int literals stay below Integer.MAX_VALUE. Values above it, such as 3103784959, need
    * the long form used above.
    */
   private static final long rest = w_2.c(402653183);
   private static final long restStrong = w_2.c(738197503);
   private static final long hairline = w_2.c(620756991);
   private static final long rowFocus = w_2.c(704643071);
   private static final long onWhite = w_2.d(4278913564L);
   private static final long accent = w_2.d(4287620095L);

   private FgInk() {
   }

   public final long getAccent_0d7_KjU() {
      return accent;
   }

   public final long getDim_0d7_KjU() {
      return dim;
   }

   public final long getHairline_0d7_KjU() {
      return hairline;
   }

   public final long getOnWhite_0d7_KjU() {
      return onWhite;
   }

   public final long getRest_0d7_KjU() {
      return rest;
   }

   public final long getRestStrong_0d7_KjU() {
      return restStrong;
   }

   public final long getRowFocus_0d7_KjU() {
      return rowFocus;
   }

   public final long getSub_0d7_KjU() {
      return sub;
   }

   public final long getText_0d7_KjU() {
      return text;
   }
}
