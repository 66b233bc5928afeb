/*
 * Typed accessors over PrefsUtil, one key per setting. Every getter reads the preference again, so
 * nothing is cached here, and each returns its default until that key is first written.
 * ReadController reads the text size, page style and night mode when it is built. BrightnessDialog
 * reads and writes the brightness level and the auto flag.
 */
package app.reader.core.util;

/**
 * Reader settings kept in preferences.
 */
public class AppConfig {
    public static final String NIGHT_MODE = "night_mode";
    public static final String EYE_PROTECT = "eye_protect";
    public static final String VOLUME_KEY_PAGE = "volume_key_page";
    public static final String AUTO_BRIGHTNESS = "auto_brightness";
    public static final String BRIGHTNESS = "brightness";
    public static final String TEXT_SIZE = "text_size";
    public static final String PAGE_STYLE = "page_style";

    /**
     * Created lazily. It holds no state of its own beyond these keys.
     */
    private static AppConfig instance;

    public static AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public boolean isNightMode() {
        return PrefsUtil.getInstance().getBoolean(NIGHT_MODE, false);
    }

    public void setNightMode(boolean nightMode) {
        PrefsUtil.getInstance().put(NIGHT_MODE, nightMode);
    }

    public boolean isEyeProtect() {
        return PrefsUtil.getInstance().getBoolean(EYE_PROTECT, false);
    }

    public boolean isVolumeKeyPage() {
        // This flag defaults to true, while the other boolean settings here default to false.
        return PrefsUtil.getInstance().getBoolean(VOLUME_KEY_PAGE, true);
    }

    public boolean isAutoBrightness() {
        return PrefsUtil.getInstance().getBoolean(AUTO_BRIGHTNESS, false);
    }

    public void setAutoBrightness(boolean auto) {
        PrefsUtil.getInstance().put(AUTO_BRIGHTNESS, auto);
    }

    // 0..255
    public int getBrightness() {
        // 128 is the same fallback BrightnessUtil uses for the system level.
        return PrefsUtil.getInstance().getInt(BRIGHTNESS, 128);
    }

    public void setBrightness(int brightness) {
        PrefsUtil.getInstance().put(BRIGHTNESS, brightness);
    }

    // in sp
    public int getTextSize() {
        return PrefsUtil.getInstance().getInt(TEXT_SIZE, 18);
    }

    public void setTextSize(int size) {
        PrefsUtil.getInstance().put(TEXT_SIZE, size);
    }

    // index into ReadStyleAdapter's colours
    public int getPageStyle() {
        // 0 selects the first entry of ReadController.STYLE_COLORS.
        return PrefsUtil.getInstance().getInt(PAGE_STYLE, 0);
    }

    public void setPageStyle(int style) {
        PrefsUtil.getInstance().put(PAGE_STYLE, style);
    }
}
