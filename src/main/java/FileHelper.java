import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * File operations used by Start: checking, reading and saving files and setting their permissions.
 */
public class FileHelper {

    /**
     * Files.exists is also true for a folder, so a folder passes here and fails later in loadFile.
     */
    public static boolean fileExists(String fileName) {
        return Files.exists(Path.of(fileName));
    }

    /** Reads the file as UTF-8 text; throws IOException when it can't, e.g. for a folder. */
    public static String loadFile(String fileName) throws IOException {
        return Files.readString(Path.of(fileName));
    }

    /** Writes the bytes to the file; returns false when that fails. */
    public static boolean saveFile(String fileName, byte[] content) {
        try {
            Files.write(Path.of(fileName), content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Sets the file's permissions from a symbolic mode such as "rwx------". */
    public static void chmod(String fileName, String mode) throws IOException {
        // Throws UnsupportedOperationException on file systems without POSIX permissions.
        Files.setPosixFilePermissions(Path.of(fileName), PosixFilePermissions.fromString(mode));
    }
}
