// Stand-in for the guide SDK's missing content types (jp.co.dalratix.omotenashiguidelib.ContentType).
package jp.co.dalratix.omotenashiguidelib;

public enum ContentType {
    AnnounceContent("announce"),
    TheaterContent("theater"),
    ImageContent("image"),
    AudioContent("audio"),
    FaqContent("faq"),
    ModifiedContent("modified"),
    HintContent("hint"),
    SequenceContent("sequence");

    public final String value;

    ContentType(String value) {
        this.value = value;
    }

    public static ContentType fromValue(String value) {
        for (ContentType type : values()) {
            if (type.value.equals(value)) return type;
        }
        return null;
    }
}
