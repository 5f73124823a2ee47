package unnamed;

/**
 * Languages offered in the settings: locale tags and, at the same index, each language's name in
 * itself.
 */
public class Languages {
    public static final String[] tags = {"en", "es", "pt", "fr", "de", "it", "ru", "ja", "ko", "zh"};
    public static final String[] names = {"English", "Español", "Português", "Français", "Deutsch",
            "Italiano", "Русский", "日本語", "한국어", "中文"};
}
