/*
 * The view side of the program detail screen; it declares no methods, so implementing it only adds
 * the type.
 */
package jp.solvolor.contract;

public interface DetailProgramContract {

    interface DetailProgramView {
    }
}
