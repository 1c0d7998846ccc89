/*
 * IOException subclass whose four constructors pass a message, a cause, or both straight to
 * IOException.
 */
package unnamed;

import java.io.IOException;

public class WrappedIOException extends IOException {

    public WrappedIOException(String message) {
        super(message);
    }

    /**
     * A static Exception argument selects this overload over the Throwable one; both behave the
     * same.
     */
    public WrappedIOException(Exception cause) {
        super(cause);
    }

    public WrappedIOException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIOException(Throwable cause) {
        super(cause);
    }
}
