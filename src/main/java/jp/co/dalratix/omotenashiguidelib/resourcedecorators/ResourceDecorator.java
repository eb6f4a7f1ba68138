/*
 * Base for decorators that keeps one identifying string, taken either directly or from a
 * resource's cache key, and returns it through getUuid.
 */
package jp.co.dalratix.omotenashiguidelib.resourcedecorators;

import java.io.Serializable;

import jp.co.dalratix.omotenashiguidelib.resources.IResource;

/**
 * Decoratorの抽象クラス
 * すべてのDecoratorはこれを継承する
 */
public abstract class ResourceDecorator implements IResourceDecorator, Serializable {
    private final String uuid;

    protected ResourceDecorator(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The resource must be non-null because its cache key is read immediately.
     */
    protected ResourceDecorator(IResource resource) {
        this.uuid = resource.getCacheKey();
    }

    /**
     * 継承クラスからUUIDを取得する
     * @return cache_key
     */
    @Override
    public String getUuid() {
        return this.uuid;
    }
}
