/*
 * Builds one f_2 wrapper for each of the Retry and Open Report content functions at class load;
 * the two getters return whatever the non-final fields hold when called.
 */
package dev.alvato.tv.ui.components;

import Y.f_2;

public final class ComposableSingletons$StatusPanelsKt {
   public static final ComposableSingletons$StatusPanelsKt INSTANCE = new ComposableSingletons$StatusPanelsKt();
   public static H2.Function2 lambda_1 = new f_2(2039185676, ComposableSingletons$StatusPanelsKt$1.INSTANCE, false);
   public static H2.Function2 lambda_2 = new f_2(1976557059, ComposableSingletons$StatusPanelsKt$2.INSTANCE, false);

   public final H2.Function2 getLambda_1$app_release() {
      return lambda_1;
   }

   public final H2.Function2 getLambda_2$app_release() {
      return lambda_2;
   }
}
