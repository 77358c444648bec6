/*
 * Stand-in for KDCLedState of the vendor's KDC barcode reader SDK, one of the SDK types that the
 * first commit lacks (its own SDK files are in src/main/java/pelvatia/kdc/sdk).
 */
package pelvatia.kdc.sdk;

/**
 * The state of one LED of the reader, for {@link KDCReader#SetLEDStateEx(java.util.List)}.
 */
public class KDCLedState {

    /** Which LED. The order is what the reader receives. */
    public enum LEDId {
        LED1, LED2, LED3, LED4
    }

    /** Preset colours; CUSTOM uses the RGB value. The order is what the reader receives. */
    public enum LEDColor {
        OFF, RED, GREEN, BLUE, YELLOW, CYAN, MAGENTA, WHITE, CUSTOM
    }

    /** Who drives the LEDs: the reader itself, or the host through SetLEDStateEx. */
    public enum LEDControlMode {
        DEVICE, HOST;

        /** The mode for the value the reader reports (the ordinal), or null. */
        static LEDControlMode GetMode(int value) {
            for (LEDControlMode mode : values()) {
                if (mode.ordinal() == value)
                    return mode;
            }
            return null;
        }
    }

    private LEDId id;
    private boolean on;
    private int brightness;
    private LEDColor color;
    private int rgb;

    public KDCLedState(LEDId id, boolean on, int brightness, LEDColor color, int rgb) {
        this.id = id;
        this.on = on;
        this.brightness = Math.max(0, Math.min(255, brightness));
        this.color = color;
        this.rgb = rgb & 0xFFFFFF;
    }

    public LEDId getId() {
        return id;
    }

    public boolean isOn() {
        return on;
    }

    /** 0 - 255. */
    public int getBrightness() {
        return brightness;
    }

    public LEDColor getColor() {
        return color;
    }

    /** 0xRRGGBB. */
    public int getRgb() {
        return rgb;
    }
}
