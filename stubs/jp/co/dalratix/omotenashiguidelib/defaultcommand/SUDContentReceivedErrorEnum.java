// Stand-in for the guide SDK's missing error kinds (the "Error" extra of ContentReceivedError).
package jp.co.dalratix.omotenashiguidelib.defaultcommand;

public enum SUDContentReceivedErrorEnum {
    NetworkUnreachable,
    ContentNotFound,
    MicStopped,
    MicStartFail,
    LanguageNotSet
}
