package com.cyvevex.dp4mobile.common.managers;

/**
 * The product's code and name.
 */
public abstract class ProductInfoManager {
    public static ProductInfoManager instance;

    public abstract int getProductCode();

    public abstract String getProductName();
}
