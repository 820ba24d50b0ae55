/*
 * Sends one argument to one of two static handlers and returns that handler's result. Kind 0
 * passes a Float progress value and the captured AppViewModel to the download-progress handler.
 * Any other kind passes a String and the captured AlvaToApp to AlvaToApp.onPlexBaseChanged.
 */
package dev.alvato.tv;

// One-argument callback; kind selects which lambda body runs on the captured target.
public final class AppFunctionAdapter implements H2.c_2 {
   public final int kind;
   public final Object target;

   public AppFunctionAdapter(int i, Object obj) {
      this.kind = i;
      this.target = obj;
   }

   @Override
   public final Object invoke(Object argObj) {
      // Only kind 0 is matched; every other value, including negatives, takes the String branch. A
      // wrong argument type throws ClassCastException, and a null argument for kind 0 throws
      // NullPointerException when the Float is unboxed.
      switch (this.kind) {
         case 0:
            float fp = (Float) argObj;
            return AppViewModel$startUpdateDownload$1.onDownloadProgress((AppViewModel) this.target, fp);
         default:
            String server = (String) argObj;
            return AlvaToApp.onPlexBaseChanged((AlvaToApp) this.target, server);
      }
   }
}
