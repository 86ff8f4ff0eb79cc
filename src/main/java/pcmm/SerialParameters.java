package pcmm;

/**
 * The module's port name and line settings, as the windows keep them.
 */
public class SerialParameters extends jst.SerialParameters {
}
