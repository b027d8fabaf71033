/*
 * Unchecked wrapper that carries a cryptographic failure as its cause.
 */
package com.peltadex.android.horizoncalllibrary;

public class CryptoException extends RuntimeException {
    public CryptoException(Throwable th) {
        super(th);
    }
}
