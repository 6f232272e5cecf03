/*
 * Empty class with no fields or methods.
 */
package app.login.model;

public class LoginState {
}
