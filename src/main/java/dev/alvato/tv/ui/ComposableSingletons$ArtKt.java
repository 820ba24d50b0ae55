/*
 * Builds one f_2 around ComposableSingletons$ArtKt$1.INSTANCE at class load;
 * getLambda_1$app_release returns whatever lambda_1 currently holds.
 */
package dev.alvato.tv.ui;

import Y.f_2;

public final class ComposableSingletons$ArtKt {
   public static final ComposableSingletons$ArtKt INSTANCE = new ComposableSingletons$ArtKt();
   public static H2.Function2 lambda_1 = new f_2(724379797, ComposableSingletons$ArtKt$1.INSTANCE, false);

   public final H2.Function2 getLambda_1$app_release() {
      return lambda_1;
   }
}
