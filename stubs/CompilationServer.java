/*
 * Stand-in for the remote compilation service, which can't be had here. It binds a
 * CodeCompilationService as //localhost:1099/MPI and really compiles what it receives with g++.
 * Start it with: java -cp target/client.jar stubs/CompilationServer.java
 */
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class CompilationServer implements CodeCompilationService {

    private static final Pattern INCLUDE = Pattern.compile("#include\\s*\"([^\"]+)\"");

    // Held here so that neither the registry nor the service is collected while serving.
    private static Registry registry;
    private static CompilationServer service;

    public static void main(String[] args) throws Exception {
        service = new CompilationServer();
        registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
        registry.rebind("MPI", UnicastRemoteObject.exportObject(service, 0));
        System.out.println("Compilation server bound as //localhost:1099/MPI");
    }

    /**
     * Writes the header under the name that the code's first #include "..." gives, compiles the
     * code with g++ in a fresh temporary folder and answers with the executable or g++'s output.
     */
    @Override
    public Result compile(String headerCode, String codeCode) throws RemoteException {
        Path dir = null;
        try {
            dir = Files.createTempDirectory("compile");
            Matcher m = INCLUDE.matcher(codeCode);
            Path header = dir.resolve(m.find() ? m.group(1) : "header.h");
            Files.createDirectories(header.getParent());
            Files.writeString(header, headerCode);
            Files.writeString(dir.resolve("code.cpp"), codeCode);
            Process gpp = new ProcessBuilder("g++", "-o", "a.out", "code.cpp")
                    .directory(dir.toFile()).redirectErrorStream(true).start();
            String output = new String(gpp.getInputStream().readAllBytes());
            if (gpp.waitFor() != 0) {
                return new Result(false, output, null);
            }
            return new Result(true, null, Files.readAllBytes(dir.resolve("a.out")));
        } catch (IOException | InterruptedException e) {
            throw new RemoteException("Compilation failed to run", e);
        } finally {
            if (dir != null) {
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
                } catch (IOException e) {
                    // a folder left in the temporary directory does no harm
                }
            }
        }
    }
}
