/*
 * Reports a click on an adapter item with its type, position and view.
 */
package com.valbevex.adapter;

import android.view.View;

public interface IAdapterItemClickCallback<T> {
    void onAdapterItemClick(Class<T> tClass , int position , View view);
}
