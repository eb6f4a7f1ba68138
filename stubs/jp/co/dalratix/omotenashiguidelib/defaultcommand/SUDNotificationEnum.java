// Stand-in for the guide SDK's missing notification actions: the LocalBroadcast actions the default
// command sends (the action is the constant's name).
package jp.co.dalratix.omotenashiguidelib.defaultcommand;

public enum SUDNotificationEnum {
    AnnounceContentReceived,
    EmergencyAnnounceContentReceived,
    SpotContentReceived,
    ContentReceivedError
}
