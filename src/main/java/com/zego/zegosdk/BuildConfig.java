package com.zego.zegosdk;

/**
 * Build values of the former com.zego.zegosdk library module. The room SDK sign key is not part
 * of this tree: it stays empty, and the SDK stand-in does not check it.
 */
public final class BuildConfig {

    public static final String SIGN_KEY = "";

    private BuildConfig() {
    }
}
