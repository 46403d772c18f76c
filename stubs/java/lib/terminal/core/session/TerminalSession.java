package lib.terminal.core.session;

/**
 * Stand-in for the maker's terminal library session type (not available here); only its type is used.
 */
public class TerminalSession {
}
