// Stand-in for the host server's ChecksumProvider: SHA-256 of a file on the local disk.
package com.me.devicemanagement.framework.server.util;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;

public class ChecksumProvider {
    private static final ChecksumProvider CHECKSUM_PROVIDER = new ChecksumProvider();

    public static ChecksumProvider getInstance() {
        return CHECKSUM_PROVIDER;
    }

    public String GetSHA256HashFromFile(String filePath) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(Paths.get(filePath)));
        return HexFormat.of().formatHex(hash);
    }
}
