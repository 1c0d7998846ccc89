/*
 * Maps the five ReportType constants to switch case numbers, from Analysis as 1 through
 * ThreadCheck as 5; any other constant stays 0.
 */
package unnamed;

public abstract class ReportTypeSwitchMap {
    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] iArr = new int[ReportType.values().length];
        iArr[ReportType.Analysis.ordinal()] = 1;
        iArr[ReportType.AnrReport.ordinal()] = 2;
        iArr[ReportType.CrashReport.ordinal()] = 3;
        iArr[ReportType.CrashShield.ordinal()] = 4;
        iArr[ReportType.ThreadCheck.ordinal()] = 5;
        $EnumSwitchMapping$0 = iArr;
    }
}
