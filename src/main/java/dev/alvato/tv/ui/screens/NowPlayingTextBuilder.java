/*
 * Captures nine values (five strings, three flags and an int) and, on each two-argument invoke,
 * forwards them to one of two NowPlayingScreenKt routines picked by kind: recomposeTrackHeader for
 * 0 and recomposeTrackDetails for any other value. Both branches unpack the same fields in the
 * same order and differ only in the callee.
 */
package dev.alvato.tv.ui.screens;

import H2.e_2;

import Q.o_2;

public final class NowPlayingTextBuilder implements e_2 {
    public final int kind;
    public final String title;
    public final boolean flag;
    public final String subtitle;
    public final String label;
    public final String icon;
    public final String caption;
    public final boolean enabled;
    public final boolean active;
    public final int count;

    /**
     * kind comes last in the parameter list but is stored first; it is read only by the switch in
     * invoke.
     */
    public NowPlayingTextBuilder(String title, boolean flag, String subtitle, String label, String icon, String caption, boolean enabled, boolean active, int count, int kind) {
        this.kind = kind;
        this.title = title;
        this.flag = flag;
        this.subtitle = subtitle;
        this.label = label;
        this.icon = icon;
        this.caption = caption;
        this.enabled = enabled;
        this.active = active;
        this.count = count;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        // The casts sit inside each case, so the arguments are checked only after kind selects a
        // branch; a null changedArg throws NullPointerException in either one.
        switch (kind) {
            case 0: {
                o_2 composer = (o_2) composerArg;
                int changed = (Integer) changedArg;
                String title = this.title;
                boolean flag = this.flag;
                String subtitle = this.subtitle;
                String label = this.label;
                String icon = this.icon;
                String caption = this.caption;
                boolean enabled = this.enabled;
                boolean active = this.active;
                int count = this.count;
                return NowPlayingScreenKt.recomposeTrackHeader(title, flag, subtitle, label, icon, caption, enabled, active, count, composer, changed);
            }
            default: {
                o_2 composer = (o_2) composerArg;
                int changed = (Integer) changedArg;
                String title = this.title;
                boolean flag = this.flag;
                String subtitle = this.subtitle;
                String label = this.label;
                String icon = this.icon;
                String caption = this.caption;
                boolean enabled = this.enabled;
                boolean active = this.active;
                int count = this.count;
                return NowPlayingScreenKt.recomposeTrackDetails(title, flag, subtitle, label, icon, caption, enabled, active, count, composer, changed);
            }
        }
    }
}
