// Stand-in for the missing nodes.ParamNode, the node type of the parameter model under
// app.alog.model (AlogParamInternal, EmptyArrays): those files call no member of it, so it has none.
package nodes;

public interface ParamNode {
}
