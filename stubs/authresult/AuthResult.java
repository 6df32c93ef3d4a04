package authresult;

/**
 * Stand-in for the bundled libraries' sign-in result (a type only).
 */
public class AuthResult {
}
