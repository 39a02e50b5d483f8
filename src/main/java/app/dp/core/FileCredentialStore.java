package app.dp.core;

import android.content.Context;
import android.text.TextUtils;

import com.cyvevex.digipass.sdk.utils.utilities.ByteStringUtils;
import com.cyvevex.digipass.sdk.utils.utilities.CryptoResult;
import com.cyvevex.dp4mobile.common.exceptions.ControllerException;
import com.cyvevex.dp4mobile.common.managers.ConfigurationFileManager;
import com.cyvevex.dp4mobile.common.managers.CryptoManager;
import com.cyvevex.dp4mobile.common.managers.SessionManager;
import com.cyvevex.dp4mobile.common.models.configuration.Profile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Low-level credential file persistence implementation using app-private files.
 */
public class FileCredentialStore extends ConfigurationFileManager {
    private final Context context;

    private FileCredentialStore(Context context) {
        this.context = context;
    }

    public static void install(Context context) {
        ConfigurationFileManager.instance = new FileCredentialStore(context);
    }

    /**
     * Returns true if a file exists.
     *
     * @param name the name of the file to seek for
     *
     * @return true if it exists
     */
    private boolean fileExists(String name) {
        // Scans the app's private file names for an exact, case-sensitive match.
        for (String file : context.fileList()) {
            if (file.equals(name)) { return true; }
        }
        return false;
    }

    /**
     * Decodes and decrypts a specific line of the parsed file.
     *
     * @param entries the cfg file lines
     * @param line line to read
     * @param keySize the value passed on to the decryption
     *
     * @return a byte array containing the entry, or null if the line is empty
     *
     * @throws ControllerException if decryption fails internally
     */
    private byte[] readEntry(String[] entries, int line, int keySize) throws ControllerException {
        // A null or empty line yields null without decrypting. A line index past the array throws
        // ArrayIndexOutOfBoundsException.
        byte[] bytes = null;
        // Decode only if data was present
        if (!TextUtils.isEmpty(entries[line])) {
            bytes = ByteStringUtils.decodeHex(entries[line]);
            bytes = decryptValue(bytes, keySize, true);
        }
        return bytes;
    }

    /**
     * Reads a text file from disk.
     *
     * @param name name of the file
     *
     * @return the file contents in plain text
     * @throws IOException if access fails
     */
    private String readFile(String name) throws IOException {
        // Read the file in memory
        FileInputStream is = null;
        ByteArrayOutputStream baos;
        // Reads in 1 KB chunks, and the stream is closed in finally even if a read throws. A
        // missing file makes openFileInput throw FileNotFoundException.
        try {
            // Open the file from the app's private storage
            is = context.openFileInput(name);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                baos.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
        }
        // The bytes are decoded with the platform default charset.
        return new String(baos.toByteArray());
    }

    @Override
    public void deletePrimary() {
        // deleteFile simply returns false for a missing file, so no error results.
        context.deleteFile(strings.StringDecoder.decode(5004));
    }

    @Override
    public void deleteBackup() {
        // Delete the backup configuration
        context.deleteFile(strings.StringDecoder.decode(5005));
    }

    @Override
    public Profile loadProfile() throws ControllerException, IOException {
        // Stays null when the file is absent.
        Profile profile = null;

        // Check if it exists and read it if it does
        String filename = strings.StringDecoder.decode(5006);
        if (fileExists(filename)) {
            String cfgFile = readFile(filename);

            // Check for the format prefix
            CryptoResult decodeResult;
            byte[] input;
            byte[] plainText;
            String defaultPassword = strings.StringDecoder.decode(5008);

            // The prefixed format records file version 1 and uses decrypt with (byte) 3. Otherwise
            // version 0 is recorded and decryptLegacy is used.
            if (cfgFile.startsWith(strings.StringDecoder.decode(5007))) {
                // The version is set before decrypting, so it stays recorded even if decryption
                // fails.
                SessionManager.getInstance().getConfiguration().setFileVersion(1);
                // Drops 11 characters, which must equal the length of the prefix checked above.
                cfgFile = cfgFile.substring(11);
                input = ByteStringUtils.decodeHex(cfgFile);
                // Read the default password
                decodeResult = ByteStringUtils
                        .decryptSecret(ByteStringUtils.decodeHex(strings.StringDecoder.decode(5009)),
                                                      ByteStringUtils.decodeHex(strings
                                                              .StringDecoder
                                                              .decode(5010)));
                // A non-zero status keeps defaultPassword as initialised above.
                if (decodeResult.getStatus() == 0) {
                    defaultPassword = new String(decodeResult.getData());
                }
                plainText = CryptoManager.getInstance().decrypt(input, defaultPassword, (byte) 3);
            } else {
                SessionManager.getInstance().getConfiguration().setFileVersion(0);
                input = ByteStringUtils.decodeHex(cfgFile);
                // Read the default password
                decodeResult = ByteStringUtils
                        .decryptSecret(ByteStringUtils.decodeHex(strings.StringDecoder.decode(5011)),
                                                      ByteStringUtils.decodeHex(strings
                                                              .StringDecoder
                                                              .decode(5012)));
                if (decodeResult.getStatus() == 0) {
                    defaultPassword = new String(decodeResult.getData());
                }
                plainText = CryptoManager.getInstance().decryptLegacy(input, defaultPassword, (byte) 2, true);
            }
            String[] lines = (new String(plainText)).split(strings.StringDecoder.decode(5013));

            // Line 14 is optional
            profile = new Profile();
            // Must run first because readEntry uses the key size. At least 8 lines are required,
            // or indexing throws.
            profile.setKeySize(lines.length >= 14 ? Integer.parseInt(lines[13]) : 0);
            profile.setPrimaryKey(readEntry(lines, 0, profile.getKeySize()));
            profile.setSecondaryKey(readEntry(lines, 1, profile.getKeySize()));
            // A non-numeric value throws NumberFormatException.
            profile.setCreationTime(Long.valueOf(lines[2]));
            profile.setIdentifier(lines[3]);
            profile.setLabel(lines[4]);
            profile.setDescription(lines[5]);
            // Any text other than "true" (ignoring case) gives false.
            profile.setActive(Boolean.valueOf(lines[6]));
            profile.setMetadata(lines[7]);
        }
        return profile;
    }

    @Override
    public String loadText() throws IOException {
        // Check if it exists and read it if it does
        String filename = strings.StringDecoder.decode(5014);

        // Null when the file is absent.
        return fileExists(filename) ? readFile(filename) : null;
    }

    @Override
    public int getKeyLength() {
        // The same 320 that SecureKeyValueStore passes to the storage SDK.
        return 320;
    }
}
