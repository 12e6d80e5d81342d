package live.free.tv_tw.classes;

/**
 * One caption track of the playing video.
 */
public class Caption {
    public String displayName;
    public String languageCode;

    public Caption(String displayName, String languageCode) {
        this.displayName = displayName;
        this.languageCode = languageCode;
    }

    /**
     * True when the track's language is the given one, ignoring case and region ("en-US"
     * matches "en").
     */
    public boolean matchesLanguage(String code) {
        String language = languageCode.split("[-_]")[0];
        return language.equalsIgnoreCase(code.split("[-_]")[0]);
    }
}
