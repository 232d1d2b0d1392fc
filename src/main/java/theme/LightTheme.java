package theme;

/** Toast style for the light theme: dark text on a light rounded background. */
public class LightTheme extends DarkTheme {
    @Override protected int backgroundColor() { return 0xEEF5F5F5; }

    @Override protected int textColor() { return 0xFF222222; }
}
