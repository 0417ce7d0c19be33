package unnamed;

/**
 * Thrown by XmlParser when the input ends.
 */
final class ParseEndException extends Exception {
}
