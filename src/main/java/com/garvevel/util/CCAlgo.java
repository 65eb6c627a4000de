/*
 * Binds five native methods to the medialgo library, which the static block loads once when the
 * class is first initialized.
 */
package com.garvevel.util;

public class CCAlgo {
    private String tag = CCAlgo.class.getSimpleName();
    private byte[] key = new byte[16];

    private native void encode(byte[] k, String s);
    private native String content(String token);
    private native String trNo();
    private native String algo();
    private native String hexConstant();

    private String lastResult = null;

    static {
        System.loadLibrary("medialgo");
    }
}
