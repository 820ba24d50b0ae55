/*
 * Builds two shared wrappers once, in the static initializer: each wraps a label body singleton in
 * an f_2 with a fixed int key and false. Getters return them.
 */
package dev.alvato.tv.player;

import Y.f_2;

public final class ComposableSingletons$PlayerActivityKt {
    public static final ComposableSingletons$PlayerActivityKt INSTANCE = new ComposableSingletons$PlayerActivityKt();
    /**
     * These fields are public, static and not final, and the getters return them directly.
     * Reassigning a field therefore changes what every later getter call returns.
     */
    public static H2.e_2 lambda_1;
    public static H2.e_2 lambda_2;

    static {
        ComposableSingletons$PlayerActivityKt$1 playLabel = ComposableSingletons$PlayerActivityKt$1.INSTANCE;
        lambda_1 = new f_2(1891003610, playLabel, false);
        ComposableSingletons$PlayerActivityKt$2 cancelLabel = ComposableSingletons$PlayerActivityKt$2.INSTANCE;
        lambda_2 = new f_2(-236242415, cancelLabel, false);
    }

    public final H2.e_2 getLambda_1$app_release() {
        return lambda_1;
    }

    public final H2.e_2 getLambda_2$app_release() {
        return lambda_2;
    }
}
