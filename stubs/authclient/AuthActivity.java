package authclient;

/**
 * Stand-in for the bundled sign-in library's client: keeps the reason it was disconnected with.
 */
public class AuthActivity {
    public String disconnectReason;

    public void disconnect(String reason) {
        disconnectReason = reason;
    }
}
