/*
 * Runs Start.main end to end against a compilation server that the tests launch as a separate JVM
 * and poll through the RMI registry until it answers. The run helper swaps System.out and
 * System.err for in-memory streams so each test can read what Start printed, and restores them
 * even when main throws. One test checks the saved executable's name, permissions and output; the
 * other checks the messages for wrong usage, a missing file, an unreadable file and a failed
 * compile.
 */
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.rmi.Naming;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the client through Start.main against the stand-in compilation server from stubs/, which
 * is started here as the README starts it.
 */
class StartTest {

    private static Process server;

    @BeforeAll
    static void startServer() throws Exception {
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", "stubs/CompilationServer.java").inheritIO().start();
        // Tries the lookup up to 101 times, 300 ms apart (about 30 seconds), because the server
        // binds on its own schedule; the last failed lookup is rethrown.
        for (int i = 0; ; i++) {
            try {
                Naming.lookup("//localhost:1099/MPI");
                return;
            } catch (Exception e) {
                if (i == 100) throw e;
                Thread.sleep(300);
            }
        }
    }

    @AfterAll
    static void stopServer() {
        server.destroy();
    }

    /** Runs Start.main and returns what it printed: [0] stdout, [1] stderr. */
    private static String[] run(String... args) {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream o = new ByteArrayOutputStream(), e = new ByteArrayOutputStream();
        System.setOut(new PrintStream(o, true, UTF_8));
        System.setErr(new PrintStream(e, true, UTF_8));
        try {
            Start.main(args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return new String[] {o.toString(UTF_8), e.toString(UTF_8)};
    }

    @Test
    void savesTheRemotelyCompiledProgramRunnableByItsOwnerOnly() throws Exception {
        String out = run("localhost", "example/Calc.h", "example/Calc.cpp")[0];
        // The saved path is taken as whatever follows the first ": " in stdout, trimmed of the
        // line break.
        Path file = Path.of(out.substring(out.indexOf(": ") + 2).trim());
        try {
            assertTrue(file.toString().endsWith(".a.out"), out);
            assertEquals("rwx------", PosixFilePermissions.toString(Files.getPosixFilePermissions(file)));
            Process program = new ProcessBuilder(file.toAbsolutePath().toString()).start();
            assertEquals("3.141593", new String(program.getInputStream().readAllBytes()).trim());
        } finally {
            Files.delete(file);
        }
    }

    @Test
    void reportsWrongUsageUnreadableFilesAndCompilationErrors(@TempDir Path dir) throws Exception {
        assertTrue(run("localhost")[1].startsWith("Sposób użycia:"));
        assertTrue(run("localhost", "Brak.h", "example/Calc.cpp")[1].startsWith("Brak pliku Brak.h"));
        // A folder exists but can't be read as text, so it reaches the unreadable-file message
        // rather than the missing-file one.
        assertTrue(run("localhost", "example/Calc.h", dir.toString())[1]
                .startsWith("Pliku " + dir + " nie udało się odczytać"));
        // A bare return gives g++ a syntax error, whose text must come back in stderr.
        Path bad = Files.writeString(dir.resolve("Bad.cpp"), "#include \"Calc.h\"\nint main() { return }\n");
        String err = run("localhost", "example/Calc.h", bad.toString())[1];
        assertTrue(err.startsWith("Zdalna metoda została wykonana, ale kompilacja się nie powiodła"), err);
        assertTrue(err.contains("error: expected"), err);
    }
}
