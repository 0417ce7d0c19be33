/*
 * Parse error that carries a cause, with its line and column copied from the given ErrorContext.
 */
package unnamed;

final class WrappedException extends ScriptParseException {
   WrappedException(ErrorContext context, String message, Exception cause) {
      super(message, cause, context.line, context.column);
   }
}
