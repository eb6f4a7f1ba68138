/*
 * Holds a list of ProductsId entries, which is read and replaced whole through its getter and
 * setter.
 */
package jp.solvolor.player.model.iap;

import java.util.List;

public class ProductsIdsResponse {

    private List<ProductsId> products;

    public List<ProductsId> getProducts() {
        return products;
    }

    public void setProducts(List<ProductsId> products) {
        this.products = products;
    }
}
