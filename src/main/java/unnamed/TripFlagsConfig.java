/*
 * Hands four on/off settings, after a fixed leading 3, to BaseEncoder; the no-argument form sets
 * all four false.
 */
package unnamed;

public class TripFlagsConfig extends BaseEncoder {
    public TripFlagsConfig(boolean textToSpeech, boolean soundEffects, boolean logging, boolean debugMode) {
        super(3, textToSpeech, soundEffects, logging, debugMode);
    }

    public TripFlagsConfig() {
        super(3, false, false, false, false);
    }
}
