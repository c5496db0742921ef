package com.valnorix.sync;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/** File digests. Needs only the JDK (the applier uses it too). */
final class HashUtil {
    private HashUtil() {}

    /** Lower-case hex SHA-1 of the file's bytes. */
    static String sha1File(Path file) throws IOException, NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = Files.newInputStream(file)) {
            byte[] buf = new byte[64 * 1024];
            // read returns -1 at end of file; the 64 KiB buffer only sets the chunk size.
            for (int n; (n = in.read(buf)) > 0; ) md.update(buf, 0, n);
        }
        // 40 hex digits; the applier compares them ignoring case.
        return HexFormat.of().formatHex(md.digest());
    }
}
