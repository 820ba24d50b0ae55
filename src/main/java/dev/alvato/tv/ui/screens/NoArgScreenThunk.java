/*
 * Maps an integer fixed at construction to one of thirty static methods that take no arguments;
 * each invoke calls it and returns its result. Cases 0 to 4 go to DetailScreenKt, 5 to 12 go to
 * HomeScreenKt, 13 to 16 go to LibraryScreenKt, 17 to 24 go to LiveScreenKt, and 25 onward go to
 * MusicScreenKt.
 */
package dev.alvato.tv.ui.screens;

/** Zero-argument callback that runs the detail, home, library, live or music lambda selected by {@code kind}. */
public final class NoArgScreenThunk implements H2.a_2 {
    /**
     * Set once in the constructor with no range check; invoke rereads it on each call.
     */
    public final int kind;

    public NoArgScreenThunk(int kind) { this.kind = kind; }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: return DetailScreenKt.d();
            case 1: return DetailScreenKt.v();
            case 2: return DetailScreenKt.l();
            case 3: return DetailScreenKt.q();
            case 4: return DetailScreenKt.k();
            case 5: return HomeScreenKt.r();
            case 6: return HomeScreenKt.F();
            case 7: return HomeScreenKt.Z();
            case 8: return HomeScreenKt.N();
            case 9: return HomeScreenKt.C();
            case 10: return HomeScreenKt.Y();
            case 11: return HomeScreenKt.r0();
            case 12: return HomeScreenKt.j();
            case 13: return LibraryScreenKt.i();
            case 14: return LibraryScreenKt.c();
            case 15: return LibraryScreenKt.e();
            case 16: return LibraryScreenKt.x();
            case 17: return LiveScreenKt.A();
            case 18: return LiveScreenKt.k();
            case 19: return LiveScreenKt.M();
            case 20: return LiveScreenKt.r();
            case 21: return LiveScreenKt.t();
            case 22: return LiveScreenKt.e();
            case 23: return LiveScreenKt.p();
            case 24: return LiveScreenKt.H();
            case 25: return MusicScreenKt.b0();
            case 26: return MusicScreenKt.F();
            case 27: return MusicScreenKt.w();
            case 28: return MusicScreenKt.N();
            // Any kind above 28 or below 0 falls here, so kind 100 calls G just as kind 29 does.
            default: return MusicScreenKt.G();
        }
    }
}
