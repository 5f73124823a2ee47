// Stand-in for the Open Measurement SDK's settings read by OmidLog: its logging is off.
package unnamed;

public class OmidSettings {
    public static boolean logsEnabled;
}
