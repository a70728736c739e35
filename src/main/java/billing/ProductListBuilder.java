/*
 * Collects product configurations, in call order, into one list; addProduct returns the builder so
 * calls can be chained.
 */
package billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of products handed to the billing manager.
 */
public class ProductListBuilder {
    private final List<ProductConfig> products = new ArrayList<>();

    public static ProductListBuilder newBuilder() {
        return new ProductListBuilder();
    }

    public ProductListBuilder addProduct(ProductConfig config) {
        products.add(config);
        return this;
    }

    public List<ProductConfig> getProducts() {
        // Returns the live list itself, so later additions show through it.
        return products;
    }
}
