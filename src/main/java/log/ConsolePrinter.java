/*
 * Formats each entry with the formatter fetched once from FormatterProvider in the constructor,
 * and prints the result to standard output.
 */
package log;

import log.defaults.FormatterProvider;
import log.format.LogFormatter;

public class ConsolePrinter implements Printer {

  private LogFormatter formatter;

  public ConsolePrinter() {
    formatter = FormatterProvider.getFormatter();
  }

  @Override
  public void println(int level, String tag, String message) {
    String result = formatter.format(level, tag, message).toString();
    System.out.println(result);
  }
}
