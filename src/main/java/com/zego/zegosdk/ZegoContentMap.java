package com.zego.zegosdk;

import java.util.LinkedHashMap;

/**
 * Map of the room's content wrappers (whiteboards, documents, coursewares) by id, kept in the order
 * they arrived. Putting an id again replaces the wrapper stored under it.
 */
public class ZegoContentMap<K, V extends ZegoContentMap.IZegoContent<V>> extends LinkedHashMap<K, V> {

    /**
     * A content wrapper that can take over the data of another wrapper of the same content.
     */
    public interface IZegoContent<T> {
        void update(T content);
    }
}
