package auth;

/**
 * Stand-in for the bundled libraries' sign-in request (a type only).
 */
public class AuthRequest {
}
