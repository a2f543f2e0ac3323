import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote compilation service that Start looks up at //HOST:1099/MPI: it compiles a C++ header and
 * implementation file and answers with the executable or the compiler's errors.
 */
public interface CodeCompilationService extends Remote {

    /**
     * Sends the header and the implementation source; a failed compilation comes back inside the
     * Result with ok false.
     */
    Result compile(String headerCode, String codeCode) throws RemoteException;

    /** Outcome of a compilation, sent back over RMI: the executable's bytes when ok, else the errors. */
    record Result(boolean ok, String errorMessage, byte[] code) implements Serializable {
    }
}
