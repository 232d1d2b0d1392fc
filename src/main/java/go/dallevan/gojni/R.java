package go.dallevan.gojni;

public final class R {
    private R() {
    }
}
