// Stand-in for the host server's ApiFactoryProvider: implementation classes named by key in
// api-factory.properties, file access on the local disk, and AES-GCM encryption whose key comes
// from the system property sensors.crypto.secret.
package com.me.devicemanagement.framework.server.factory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ApiFactoryProvider {
    private static final FileAccessAPI FILE_ACCESS_API = new FileAccessAPI();
    private static final CryptoAPI CRYPTO_API = new CryptoAPI();

    /**
     * A new instance of the class that api-factory.properties names for the key.
     */
    public static Object getImplClassInstance(String key) {
        try (InputStream in = ApiFactoryProvider.class.getResourceAsStream("/api-factory.properties")) {
            Properties implClasses = new Properties();
            implClasses.load(in);
            return Class.forName(implClasses.getProperty(key)).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No implementation class for " + key, e);
        }
    }

    public static FileAccessAPI getFileAccessAPI() {
        return FILE_ACCESS_API;
    }

    public static CryptoAPI getCryptoAPI() {
        return CRYPTO_API;
    }

    public static class FileAccessAPI {
        private final AtomicLong lastFileID = new AtomicLong(System.currentTimeMillis());

        /**
         * Writes the file, creating its folders, and returns a new file ID.
         */
        public Long writeFile(String filePath, byte[] content) throws IOException {
            Path path = Paths.get(filePath);
            Files.createDirectories(path.toAbsolutePath().getParent());
            Files.write(path, content);
            return lastFileID.incrementAndGet();
        }

        public Long getFileSize(String filePath) throws IOException {
            return Files.size(Paths.get(filePath));
        }

        public String readFileIntoString(String filePath) throws IOException {
            return Files.readString(Paths.get(filePath));
        }

        public boolean deleteFile(String filePath) throws IOException {
            return Files.deleteIfExists(Paths.get(filePath));
        }
    }

    public static class CryptoAPI {
        private static final int IV_LENGTH = 12;
        private final SecureRandom random = new SecureRandom();

        /**
         * Base64 of a random IV followed by the AES-GCM cipher text; an empty text stays empty.
         */
        public String encrypt(String plainText, int keyType) throws Exception {
            if (plainText.isEmpty()) {
                return plainText;
            }
            byte[] iv = new byte[IV_LENGTH];
            random.nextBytes(iv);
            byte[] cipherText = cipher(Cipher.ENCRYPT_MODE, keyType, iv).doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + cipherText.length);
            System.arraycopy(cipherText, 0, result, IV_LENGTH, cipherText.length);
            return Base64.getEncoder().encodeToString(result);
        }

        public String decrypt(String encryptedText, int keyType) throws Exception {
            if (encryptedText == null || encryptedText.isEmpty()) {
                return encryptedText;
            }
            byte[] data = Base64.getDecoder().decode(encryptedText);
            byte[] plainText = cipher(Cipher.DECRYPT_MODE, keyType, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            return new String(plainText, StandardCharsets.UTF_8);
        }

        private Cipher cipher(int mode, int keyType, byte[] iv) throws Exception {
            String secret = System.getProperty("sensors.crypto.secret", "sensors-local-secret") + ":" + keyType;
            byte[] key = MessageDigest.getInstance("SHA-256").digest(secret.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            return cipher;
        }
    }
}
