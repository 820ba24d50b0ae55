/*
 * Takes no argument and reads from the captured MusicRepository: kind 0 returns its base through
 * MusicRepository.getBase, and any other kind returns its token.
 */
package dev.alvato.tv.music;

public final class MusicRepositoryCallback implements H2.a_2 {
   public final int kind;
   public final MusicRepository repository;

   public MusicRepositoryCallback(MusicRepository musicRepository, int i) {
      this.kind = i;
      this.repository = musicRepository;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            return MusicRepository.getBase(this.repository);
         default:
            return MusicRepository.getToken(this.repository);
      }
   }
}
