/*
 * Declares a ParamNode that exposes input and output ParamNode arrays, plus a helper returning one
 * shared empty array.
 */
package app.alog.model;

import nodes.ParamNode;

public interface AlogParamInternal extends ParamNode {
    public abstract ParamNode[] getInputs();
    public abstract ParamNode[] getOutputs();

    public abstract class Defaults {
        public static ParamNode[] getEmptyArray(AlogParamInternal alogParam) {
            return EmptyArrays.EMPTY_ARRAY;
        }
    }
}
