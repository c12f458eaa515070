package com.ixnefen.libp31.functions;

/**
 * An action with two arguments.
 */
public interface Action2<T1, T2> {
    void call(T1 t1, T2 t2);
}
