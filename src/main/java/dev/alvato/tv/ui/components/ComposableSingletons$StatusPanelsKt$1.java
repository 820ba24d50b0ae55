/*
 * A shared content function that emits a single Retry text through Q_2.b in the Meta style of
 * Type, unless the composer lets it skip.
 */
package dev.alvato.tv.ui.components;

import Q.Composer;
import Q.ComposerImpl;

import U1.Q_2;

import dev.alvato.tv.ui.theme.Type;

import w.a_2;

final class ComposableSingletons$StatusPanelsKt$1 implements H2.Function2 {
   public static final ComposableSingletons$StatusPanelsKt$1 INSTANCE = new ComposableSingletons$StatusPanelsKt$1();

   public ComposableSingletons$StatusPanelsKt$1() {
   }

   @Override
   public Object invoke(Object composer, Object changed) {
      this.invoke((Composer)composer, ((Number)changed).intValue());
      return x2.Unit.INSTANCE;
   }

   public final void invoke(Composer composer, int changed) {
      // Returns early only when changed & 3 equals 2 (for example changed 2 or 6) and the composer
      // is skipping; otherwise the text is emitted.
      if ((changed & 3) == 2) {
         ComposerImpl impl = (ComposerImpl)composer;
         if (impl.getSkipping()) {
            impl.skipToGroupEnd();
            return;
         }
      }
      Q_2.b("Retry", a_2.r(e0.m_2.a, 18, 10), 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, Type.INSTANCE.getMeta(), composer, 54, 1572864, 65532);
   }
}
