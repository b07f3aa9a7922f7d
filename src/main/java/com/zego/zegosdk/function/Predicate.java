package com.zego.zegosdk.function;

/**
 * Tests a value of type T.
 */
public interface Predicate<T> {

    boolean test(T t);
}
