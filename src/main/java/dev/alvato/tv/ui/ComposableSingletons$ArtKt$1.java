/*
 * A shared content function that draws nothing: the Object entry point unboxes changed, delegates
 * to the int entry point and returns Unit.
 */
package dev.alvato.tv.ui;

import Q.Composer;
import Q.ComposerImpl;

final class ComposableSingletons$ArtKt$1 implements H2.Function2 {
   public static final ComposableSingletons$ArtKt$1 INSTANCE = new ComposableSingletons$ArtKt$1();

   public ComposableSingletons$ArtKt$1() {
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return x2.Unit.INSTANCE;
   }

   // Empty content: it only skips its group when nothing changed.
   public final void invoke(Composer composer, int changed) {
      // For example, changed 6 gives 6 & 3 = 2, so skipping is checked; changed 1 or 3 falls
      // through and does nothing.
      if ((changed & 3) == 2) {
         ComposerImpl impl = (ComposerImpl)composer;
         if (impl.getSkipping()) {
            impl.skipToGroupEnd();
         }
      }
   }
}
