package com.selnedor.dvarmalchus.core;

/**
 * Result of a server call made through ApiClient: onSuccess gets the parsed answer, onFailure the
 * error (or null when the server sent nothing).
 */
public interface Callback {
    void onSuccess(Object response);

    void onFailure(Object response);
}
