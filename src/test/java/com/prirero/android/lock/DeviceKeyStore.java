/*
 * Registers a JCA provider named "AndroidKeyStore" that offers an AES key generator and a key
 * store, with BouncyCastle added after it. Both services share one static map from alias to key.
 * The Generator takes the alias from the KeyGenParameterSpec passed to init and stores a fresh key
 * under it when the key is generated; the Store reads, lists and deletes entries in that same map.
 * A key must therefore be generated under an alias before the store can return it.
 */
package com.prirero.android.lock;

import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The device's key store, which a JVM lacks and Robolectric doesn't shadow: the "AndroidKeyStore"
 * provider makes the AES keys a KeyGenParameterSpec asks for and keeps them under their alias;
 * the device's BouncyCastle ciphers (AES/CBC/PKCS7Padding) use them.
 */
final class DeviceKeyStore extends Provider {

    /**
     * Static, because the JCA creates a new SPI instance for each getInstance call, so a key made
     * by one KeyGenerator is seen by any later KeyStore. Entries last for the JVM's life unless
     * engineDeleteEntry removes them, so they carry over between tests.
     */
    private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        // The JCA builds each service from the class name registered here by reflection, so the
        // nested SPI classes must stay public with no-argument constructors.
        super("AndroidKeyStore", "1.0", "the device's key store");
        put("KeyGenerator.AES", Generator.class.getName());
        put("KeyStore.AndroidKeyStore", Store.class.getName());
    }

    static void install() {
        // Checking for the name makes install safe to repeat in one JVM: later calls add neither
        // provider again.
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new DeviceKeyStore());
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    public static final class Generator extends KeyGeneratorSpi {
        /**
         * Stays null until engineInit gets a spec; the other two init forms throw, so a key is
         * only ever stored under a spec's alias.
         */
        private String alias;

        @Override
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
            // Any other spec type fails this cast. Only the alias is read; the rest of the spec
            // does not affect the key.
            alias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
        }

        @Override
        protected void engineInit(SecureRandom random) {
            throw new IllegalStateException("the key store makes keys for a KeyGenParameterSpec only");
        }

        @Override
        protected void engineInit(int keySize, SecureRandom random) {
            // A key size alone carries no alias, so this fails with the same exception as init
            // without a spec.
            engineInit(random);
        }

        @Override
        protected SecretKey engineGenerateKey() {
            // 16 random bytes give an AES-128 key. Generating again under the same alias replaces
            // the earlier key in the map.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            KEYS.put(alias, key);
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            // The password is ignored, and an unknown alias gives null.
            return KEYS.get(alias);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return KEYS.containsKey(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(KEYS.keySet());
        }

        @Override
        public int engineSize() {
            return KEYS.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            // The store holds only keys, so every alias is a key entry.
            return KEYS.containsKey(alias);
        }

        @Override
        public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
        }

        /**
         * Nothing is read, but java.security.KeyStore still needs load called before its other
         * methods will work.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }

        /**
         * Nothing is written; keys exist only in the map.
         */
        @Override
        public void engineStore(OutputStream stream, char[] password) {
        }

        /**
         * No certificates or creation dates are kept, so these lookups return null.
         */
        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return null;
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return null;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return null;
        }

        /**
         * Key entries only come from the Generator, so both set forms refuse.
         */
        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are made by the key store");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no certificates");
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return null;
        }
    }
}
