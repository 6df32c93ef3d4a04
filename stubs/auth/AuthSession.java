package auth;

import authclient.AuthActivity;

/**
 * Stand-in for the bundled sign-in library's session: counts its sign-outs.
 */
public class AuthSession {
    public AuthActivity client;
    public int signOuts;

    public void onSignedOut() {
        signOuts++;
    }
}
