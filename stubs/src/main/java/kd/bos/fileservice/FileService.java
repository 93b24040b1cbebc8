// Stand-in for the host platform, written from the project's calls: stores uploaded files under the
// folder named by the system property pcs.file.dir (default: <java.io.tmpdir>/pcs-files), each at its
// item's path.
package kd.bos.fileservice;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileService {

    /** Writes the item's bytes to its path in the folder and returns that path. */
    public String upload(FileItem item) {
        Path target = localPath(item.getPath());
        try (InputStream in = item.getInputStream()) {
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return item.getPath();
    }

    /** The stored file of a path the service returned. */
    public static Path localPath(String path) {
        Path root = Paths.get(System.getProperty("pcs.file.dir",
            Paths.get(System.getProperty("java.io.tmpdir"), "pcs-files").toString())).toAbsolutePath().normalize();
        Path file = root.resolve(path.replaceFirst("^[/\\\\]+", "")).normalize();
        if (!file.startsWith(root) || file.equals(root)) {
            throw new IllegalArgumentException("path outside the file folder: " + path);
        }
        return file;
    }
}
