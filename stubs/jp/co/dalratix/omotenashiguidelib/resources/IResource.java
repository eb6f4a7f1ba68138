// Stand-in for the guide SDK's missing resource interface (what every stored model implements).
package jp.co.dalratix.omotenashiguidelib.resources;

public interface IResource {
    String getCacheKey();
}
