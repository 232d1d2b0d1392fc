package log;

/**
 * A chained & composite printer that delegates calls to multiple underlying printers uniformly.
 */
public class CompositePrinter implements Printer {

    private Printer[] printers;

    public CompositePrinter(Printer... printers) {
        this.printers = printers;
    }

    @Override
    public void println(int priority, String tag, String message) {
        // Printers run in array order, and an exception from one skips those after it.
        for (Printer printer : printers) {
            printer.println(priority, tag, message);
        }
    }
}
