/*
 * Single-method callback that receives an ApiResponse wrapping a typed result.
 */
package io.lanvivan.api.callback;

public interface ApiCallback<T> {

    void onResult(ApiResponse<T> response);
}
