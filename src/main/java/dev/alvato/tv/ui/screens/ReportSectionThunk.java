/*
 * Captures the report's section list and a Q.g0_2 value. On invoke it passes both to
 * sectionsPrimaryAction when kind is 0, or to sectionsSecondaryAction for any other kind.
 */
package dev.alvato.tv.ui.screens;

import java.util.List;

/** Report screen callbacks over the section list; {@code kind} selects which one runs. */
public final class ReportSectionThunk implements H2.a_2 {
    public final int kind;
    public final List sections;
    public final Q.g0_2 reportState;

    /**
     * The list reference is kept as given, not copied.
     */
    public ReportSectionThunk(List list, Q.g0_2 reportState, int kind) {
        this.kind = kind;
        this.sections = list;
        this.reportState = reportState;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return ReportScreenKt$ReportScreen$2$1.sectionsPrimaryAction(sections, reportState);
            default:
                return ReportScreenKt$ReportScreen$2$1.sectionsSecondaryAction(sections, reportState);
        }
    }
}
