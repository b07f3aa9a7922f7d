package com.zego.zegosdk.function;

/**
 * Maps a value of type T to a value of type K.
 */
public interface Function<T, K> {

    K apply(T t);
}
