package com.pspdfkit.framework;

import androidx.annotation.NonNull;

import com.pspdfkit.signatures.Signature;

import java.util.List;

/**
 * Signature storage interface for storing and retrieving drawn signatures.
 */
public interface SignatureStorage {

    /**
     * Stores a single signature.
     *
     * @param signature a {@link Signature} to be stored.
     */
    void add(@NonNull Signature signature);

    /**
     * Deletes one or more signatures.
     *
     * @param signatures signatures to be deleted.
     */
    void delete(@NonNull List<Signature> signatures);

    /**
     * Returns all stored signatures.
     *
     * @return a list of all stored signatures.
     */
    @NonNull
    List<Signature> getAll();
}
