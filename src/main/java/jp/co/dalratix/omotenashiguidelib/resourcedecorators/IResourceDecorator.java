/*
 * Single-method contract through which every decorator exposes its identifying key.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

public interface IResourceDecorator {
    /**
     * Decoratorのcache_key値を返す
     * @return cache_key
     */
    String getUuid();
}
