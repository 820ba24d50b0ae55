/*
 * Returns the result of SubtitleSelect.buildIso3Map, calling it again on every invoke.
 */
package dev.alvato.tv.data;

public final class SubtitleSelectSupplier implements H2.a_2 {
   @Override
   public final Object invoke() {
      return SubtitleSelect.buildIso3Map();
   }
}
