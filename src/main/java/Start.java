import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Command-line client that sends a header and an implementation file to a remote compilation
 * service over RMI and writes the returned binary to a file.
 */
public class Start {

    /**
     * Program pobiera z linii komend:
     * - adres lub domyślną nazwę serwera Remote
     * - nazwy plików zawierających kody C++: .h i .cpp
     * Przed zdalną kompilacją sprawdza, czy pliki istnieją i czy można je odczytać
     *
     * Nastepnie podejmuje próbę zdalnej kompilacji - zwracany jest kod skompilowanego programu
     * Po kompilacji zapisuje kod wynikowy w pliku
     *
     * @param args tablica zawierająca parametry wywołania programu z linii komend:
     *             [0] - adres lub domyślna nazwa serwera Remote
     *             [1] - nazwa pliku z rozszerzeniem .h, zawierającego definicję klasy zawierającej metodę do obliczenia
     *             [2] - nazwa pliku z rozszerzeniem .cpp, zawierającego implementację metody do obliczenia
     */
    public static void main(String args[]) {

        CodeCompilationService service = null;

        // Exactly three arguments are required; any other count only prints usage and never
        // contacts the server.
        if (args.length != 3) {
            System.err.println("Sposób użycia:");
            System.err.println("java -jar client.jar nazwa_lub_adres_serwera nazwaPliku.h nazwaPliku.cpp");
        } else {

            // ustal źródło usługi:
            String serviceAddress = args[0]; // np. "localhost"
            try {
                // The lookup URL is fixed to registry port 1099 and the name MPI; args[0] supplies
                // only the host, e.g. "localhost" gives "//localhost:1099/MPI".
                service = (CodeCompilationService)Naming.lookup("//" + serviceAddress + ":1099/MPI");
            } catch (MalformedURLException|RemoteException|NotBoundException e) {
                System.err.println("Próba połączenia z serwerem " + serviceAddress + " zakończyła się wyjątkiem");
                e.printStackTrace();
                return;
            }

            String headerCode = "";
            String codeCode = "";

            // Sprawdź istnienie i odczytaj pliki podane w argumentach wywołania:

            String headerFileOption = args[1];
            String codeFileOption = args[2];

            byte[] executableCode;

            try {
                headerCode = loadFileIfExists(headerFileOption);
                codeCode   = loadFileIfExists(codeFileOption);

                // Deleguj operację kompilacji do serwera:

                executableCode = getExecutableCodeFromRemoteService(service, headerCode, codeCode);

                // Zapis w pliku binarnym:
                String fileName = System.currentTimeMillis() + ".a.out";
                // Permissions are changed only after a successful save; if saveFile returns false
                // nothing is printed and the program ends normally.
                if (FileHelper.saveFile(fileName, executableCode)) {
                    System.out.println("Wynik kompilacji zapisano w pliku: " + fileName);
                    FileHelper.chmod(fileName,"rwx------");
                }
            } catch (IOException e) {
                // The message was already printed by loadFileIfExists, which throws an IOException
                // without text, so returning silently avoids a second, empty line.
                return;
            } catch (Exception e) {
                // Reached for remote or compilation failures; getExecutableCodeFromRemoteService
                // has already printed which stage failed, so only the carried message is added
                // here.
                System.err.println(e.getMessage());
                return;
            }
        }
    }

    /**
     * A wrapper method to handle service's response.
     *
     * @param preConfigured the service to which the operation of compiling is delegated
     * @param headerCode contents of a header file of the user-provided class
     * @param codeCode contents of the implementation file of the user-provided class
     * @return byte array with executable code
     * @throws Exception an exception on remote error or compilation error
     */
    private static byte[] getExecutableCodeFromRemoteService(CodeCompilationService preConfigured, String headerCode, String codeCode)
            throws Exception {

        CodeCompilationService.Result r = null;
        try {
            r = preConfigured.compile(headerCode, codeCode);
        } catch (RemoteException e) {
            System.err.println("Zdalna kompilacja zakończyła się wyjątkiem");
            // The RemoteException is rewrapped as a plain Exception holding only its message, so
            // main prints just that text.
            throw new Exception(e.getMessage());
        }

        // Service has reported compilation errors:
        if (!r.ok()) {
            System.err.println("Zdalna metoda została wykonana, ale kompilacja się nie powiodła");
            throw new Exception(r.errorMessage());
        }

        return r.code();
    }

    /**
     * Sprawdza istnienie podanego pliku, ładuje i zwraca jego zawartość.
     * W razie niepowodzenia zgłasza IOException.
     *
     * @param filename nazwa pliku .h lub .cpp
     * @return zawartość pliku podanego jako argument
     * @throws IOException gdy plik nie istnieje lub nie można go odczytać
     */
    private static String loadFileIfExists(String filename)
            throws IOException {

        if (!FileHelper.fileExists(filename)) {
            System.err.println("Brak pliku " + filename);
            // Thrown without a message on purpose; the reason is printed here and main's
            // IOException handler prints nothing more.
            throw new IOException();
        }

        String content;
        try {
            content = FileHelper.loadFile(filename);
        } catch (IOException e) {
            System.err.println("Pliku " + filename + " nie udało się odczytać");
            throw new IOException();
        }
        return content;
    }

}
