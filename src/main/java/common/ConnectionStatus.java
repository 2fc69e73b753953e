package common;

/**
 * The outcome of connecting to a service, as a status code; two are equal when their codes are.
 */
public final class ConnectionStatus {

    public static final ConnectionStatus SUCCESS = new ConnectionStatus(0);

    private final int code;

    public ConnectionStatus(int code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ConnectionStatus && ((ConnectionStatus) other).code == code;
    }

    @Override
    public int hashCode() {
        return code;
    }
}
