package dev.alvato.tv.ui.components;

import P0.N_2;

import T0.n_2;
import T0.y_2;

import dev.alvato.tv.ui.theme.ThemeKt;

/** Text styles of the UI, all set in the Inter family. */
public final class FgType {
   public static final int $stable = 0;
   public static final FgType INSTANCE = new FgType();
   private static final N_2 display;
   private static final N_2 title;
   private static final N_2 section;
   private static final N_2 label;
   private static final N_2 rowTitle;
   private static final N_2 body;
   private static final N_2 meta;
   private static final N_2 caption;

   private FgType() {
   }

   public final N_2 getBody() {
      return body;
   }

   public final N_2 getCaption() {
      return caption;
   }

   public final N_2 getDisplay() {
      return display;
   }

   public final N_2 getLabel() {
      return label;
   }

   public final N_2 getMeta() {
      return meta;
   }

   public final N_2 getRowTitle() {
      return rowTitle;
   }

   public final N_2 getSection() {
      return section;
   }

   public final N_2 getTitle() {
      return title;
   }

   static {
      // This runs at class load and reads FgInk.INSTANCE, so FgInk loads first. A getter reached
      // before this block ends returns null.
      n_2 inter = ThemeKt.getInter();
      FgInk ink = FgInk.INSTANCE;
      // Sizes step down 40, 26, 19, 15, 16, 15, 14, 13. Only display passes a nonzero fifth
      // argument, -0.4.
      display = new N_2(ink.getText_0d7_KjU(), j3.d_2.y(40), y_2.j, inter, j3.d_2.x(-0.4), 0, 0L, 16777048);
      inter = ThemeKt.getInter();
      title = new N_2(ink.getText_0d7_KjU(), j3.d_2.y(26), y_2.j, inter, 0L, 0, 0L, 16777176);
      inter = ThemeKt.getInter();
      section = new N_2(ink.getText_0d7_KjU(), j3.d_2.y(19), y_2.j, inter, 0L, 0, 0L, 16777176);
      inter = ThemeKt.getInter();
      label = new N_2(ink.getText_0d7_KjU(), j3.d_2.y(15), y_2.i, inter, 0L, 0, 0L, 16777176);
      inter = ThemeKt.getInter();
      // From rowTitle on, each style passes a seventh argument and ends with a different final int
      // than the styles above.
      rowTitle = new N_2(ink.getText_0d7_KjU(), j3.d_2.y(16), y_2.i, inter, 0L, 0, j3.d_2.y(21), 16646104);
      inter = ThemeKt.getInter();
      // body and meta take sub ink and caption takes dim. All the other styles take text.
      body = new N_2(ink.getSub_0d7_KjU(), j3.d_2.y(15), y_2.h, inter, 0L, 0, j3.d_2.y(21), 16646104);
      inter = ThemeKt.getInter();
      meta = new N_2(ink.getSub_0d7_KjU(), j3.d_2.y(14), y_2.h, inter, 0L, 0, j3.d_2.y(19), 16646104);
      inter = ThemeKt.getInter();
      caption = new N_2(ink.getDim_0d7_KjU(), j3.d_2.y(13), y_2.h, inter, 0L, 0, j3.d_2.y(17), 16646104);
   }
}
