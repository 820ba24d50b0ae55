/*
 * Groups fixed focus styling values as static constants; the private constructor leaves INSTANCE
 * as the only instance.
 */
package dev.alvato.tv.ui;

public final class FocusStyle {
   public static final int $stable = 0;
   public static final FocusStyle INSTANCE = new FocusStyle();
   public static final float cardScale = 1.06F;
   public static final float navScale = 1.0F;
   public static final int borderDp = 3;
   public static final int ringCount = 1;
   public static final boolean drawGlow = false;

   private FocusStyle() {
   }
}
