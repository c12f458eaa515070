package com.ixnefen.libp31.functions;

/**
 * An action without arguments.
 */
public interface Action0 {
    void call();
}
