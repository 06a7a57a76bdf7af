/*
 * Callback that receives either the loaded data or an error text.
 */
package com.fenledex.vpn.datasource;

public interface BaseDataLoadListener<T> {
    void onLoadSuccess(T data);

    void onLoadFailure(String error);
}
