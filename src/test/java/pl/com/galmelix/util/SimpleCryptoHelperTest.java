package pl.com.galmelix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AES file round trip of 004's test bench (SimpleCryptoHelper.main) on a file of our own. */
class SimpleCryptoHelperTest {

    private final byte[] plain = "Test.Test.Test.Test.".getBytes();

    @Test
    void ctrFileIsEncryptedAndReadBack(@TempDir Path dir) throws Exception {
        File file = dir.resolve("safe.dat").toFile();
        byte[] key = SimpleCryptoHelper.createRandomKey(32);
        byte[] iv = SimpleCryptoHelper.createRandomKey(16);

        new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_CTR_NoPadding, key, iv).save(file, plain);

        assertFalse(Arrays.equals(plain, Files.readAllBytes(file.toPath())));
        assertArrayEquals(plain, new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_CTR_NoPadding, key, iv).load(file));
    }

    @Test
    void gcmFileIsReadBackAndATamperedOneIsNot(@TempDir Path dir) throws Exception {
        File file = dir.resolve("safe.dat").toFile();
        byte[] key = SimpleCryptoHelper.createRandomKey(32);
        byte[] iv = SimpleCryptoHelper.createRandomKey(12);
        SimpleCryptoHelper helper = new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_GCM_NoPadding, key, iv);

        helper.save(file, plain);
        assertArrayEquals(plain, helper.load(file));

        byte[] stored = Files.readAllBytes(file.toPath());
        stored[0] ^= 1;
        Files.write(file.toPath(), stored);
        assertThrows(IOException.class, () -> helper.load(file));
    }

    @Test
    void secondSaveUnderTheSameIvIsRefused(@TempDir Path dir) throws Exception {
        byte[] key = SimpleCryptoHelper.createRandomKey(32);
        byte[] iv = SimpleCryptoHelper.createRandomKey(16);
        SimpleCryptoHelper helper = new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_CTR_NoPadding, key, iv);

        helper.save(dir.resolve("first.dat").toFile(), plain);

        assertThrows(InvalidAlgorithmParameterException.class,
                () -> helper.save(dir.resolve("second.dat").toFile(), "Another text".getBytes()));
    }

    @Test
    void saveAfterLoadUnderTheLoadedIvIsRefusedButANewIvIsTaken(@TempDir Path dir) throws Exception {
        File file = dir.resolve("safe.dat").toFile();
        byte[] key = SimpleCryptoHelper.createRandomKey(32);
        byte[] iv = SimpleCryptoHelper.createRandomKey(12);
        new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_GCM_NoPadding, key, iv).save(file, plain);
        SimpleCryptoHelper helper = new SimpleCryptoHelper(SimpleCryptoHelper.TR_AES_GCM_NoPadding, key, iv);
        helper.load(file);

        assertThrows(InvalidAlgorithmParameterException.class, () -> helper.save(file, "Changed".getBytes()));

        byte[] newIv = SimpleCryptoHelper.createRandomKey(12);
        helper.save(file, "Changed".getBytes(), newIv);
        assertArrayEquals("Changed".getBytes(), helper.load(file, newIv));
    }
}
