/*
 * Declares three argument-free update calls, for buffer time, on timer and off timer, on an
 * IParcelable type.
 */
package jp.solvolor.contract;

public interface SettingMenuContract extends IParcelable {
    void updateBufferTime();

    void updateOnTimer();

    void updateOffTimer();
}
