/*
 * Holds one caption resource bound from JSON: the constructor reads the keys "uuid", "type",
 * "resource_type" and "caption_lines", and each caption line is a nested CaptionLine that wraps
 * the LocalizableText under "text". The equals and hashCode methods use all four fields, and two
 * nulls count as equal. Equality of the caption list therefore depends on CaptionLine.equals for
 * each element. The list reference is stored as it is passed in, so changes made through it later
 * also change this object's equality and hash.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import jp.co.dalratix.omotenashiguidelib.LocalizableText;

/**
 * 字幕リソースの値（UUID、タイプ、リソースタイプ、字幕行のリスト）を保持するクラスです。
 */
public final class CaptionContentValue implements Serializable {

    private final String uuid;
    private final String type;
    /**
     * These field annotations repeat the constructor's snake_case keys so that the property keeps
     * the JSON name "resource_type" or "caption_lines" rather than the Java field name.
     */
    @JsonProperty("resource_type")
    private final String resourceType;
    @JsonProperty("caption_lines")
    private final List<CaptionLine> captionLines;

    /**
     * もっとも基本的なコンストラクタです。
     *
     * @param uuid
     *         この字幕リソースのUUID。
     * @param type
     *         この字幕リソースのタイプ。
     * @param resourceType
     *         この字幕リソースのリソースタイプ。
     * @param captionLines
     *         字幕の一行ごとのオブジェクトが入ったリスト
     */
    public CaptionContentValue(@JsonProperty("uuid") String uuid, @JsonProperty("type") String type,
                               @JsonProperty("resource_type") String resourceType,
                               @JsonProperty("caption_lines") List<CaptionLine> captionLines) {
        this.uuid = uuid;
        this.type = type;
        this.resourceType = resourceType;
        // The list is not copied, so a caller that keeps and mutates it also changes what
        // getCaptionLines returns.
        this.captionLines = captionLines;
    }

    /**
     * 指定されたオブジェクトが等しいかどうかを判定します。
     *
     * @param o
     *         比較対象のオブジェクト。
     * @return このオブジェクトが比較対象と等しい場合は{@code true}。そうでない場合は{@code false}。
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof CaptionContentValue)) return false;
        CaptionContentValue other = (CaptionContentValue) o;
        Object this$uuid = this.getUuid();
        Object other$uuid = other.getUuid();
        // A null uuid only matches another null uuid; otherwise String.equals decides, and the
        // first mismatching field ends the comparison with false.
        if (this$uuid == null ? other$uuid != null : !this$uuid.equals(other$uuid)) return false;
        Object this$type = this.getType();
        Object other$type = other.getType();
        if (this$type == null ? other$type != null : !this$type.equals(other$type)) return false;
        Object this$resourceType = this.getResourceType();
        Object other$resourceType = other.getResourceType();
        if (this$resourceType == null ? other$resourceType != null : !this$resourceType.equals
                (other$resourceType)) return false;
        Object this$captionLines = this.getCaptionLines();
        Object other$captionLines = other.getCaptionLines();
        // List equality is element by element and in order, so the same lines in a different order
        // are not equal.
        return this$captionLines == null ? other$captionLines == null : this$captionLines.equals
                (other$captionLines);
    }

    /**
     * この字幕リソースに含まれる字幕のリストを返します。
     *
     * @return この字幕リソースに含まれる字幕のリスト
     */
    public List<CaptionLine> getCaptionLines() {
        return this.captionLines;
    }

    /**
     * この字幕リソースのリソースタイプを返します。
     *
     * @return リソースタイプ。
     */
    public String getResourceType() {
        return this.resourceType;
    }

    /**
     * この字幕リソースのタイプを返します。
     *
     * @return タイプ。
     */
    public String getType() {
        return this.type;
    }

    /**
     * この字幕リソースのUUIDを返します。
     *
     * @return UUID
     */
    public String getUuid() {
        return this.uuid;
    }

    /**
     * ハッシュコードを返します。
     *
     * @return ハッシュコード。
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        Object $uuid = this.getUuid();
        // Each field folds in as result*59 plus its hash, with 43 standing in for null; with all
        // four fields null the steps are 102, 6061, 357642 and 21100921.
        result = result * PRIME + ($uuid == null ? 43 : $uuid.hashCode());
        Object $type = this.getType();
        result = result * PRIME + ($type == null ? 43 : $type.hashCode());
        Object $resourceType = this.getResourceType();
        result = result * PRIME + ($resourceType == null ? 43 : $resourceType.hashCode());
        Object $captionLines = this.getCaptionLines();
        result = result * PRIME + ($captionLines == null ? 43 : $captionLines.hashCode());
        return result;
    }

    /**
     * このリソースに対する文字表記を返します。
     *
     * @return このリソースに対する文字表記。
     */
    @Override
    public String toString() {
        // The caption list is printed with the list's own toString, which prints each line through
        // CaptionLine.toString.
        return "CaptionContentValue(uuid=" + this.getUuid() + ", type=" + this.getType() +
            ", resourceType=" + this.getResourceType() + ", captionLines=" + this.getCaptionLines
            () + ")";
    }

    /**
     * あるリソースの中にある字幕の1行を表すクラスです。
     */
    public static final class CaptionLine implements Serializable {

        private final LocalizableText text;

        /**
         * This constructor is package-private, so code outside this package cannot build a
         * CaptionLine directly.
         */
        CaptionLine(@JsonProperty("text") LocalizableText
                                        text) {
            this.text = text;
        }

        /**
         * 指定されたオブジェクトが等しいかどうかを判定します。
         *
         * @param o
         *         比較対象のオブジェクト。
         * @return このオブジェクトと比較対象のオブジェクトが等しい場合は{@code true}。
         * そうでない場合は{@code false}。
         */
        @Override
        public boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof CaptionLine)) return false;
            CaptionLine other = (CaptionLine) o;
            Object this$text = this.getText();
            Object other$text = other.getText();
            return this$text == null ? other$text == null : this$text.equals(other$text);
        }

        /**
         * この字幕の1行に対応するJSONの"{@code text}"にあるローカライズテキストを返します。
         *
         * @return ローカライズテキスト。
         */
        public LocalizableText getText() {
            return this.text;
        }

        /**
         * ハッシュコードを返します。
         *
         * @return ハッシュコード。
         */
        @Override
        public int hashCode() {
            final int PRIME = 59;
            int result = 1;
            Object $text = this.getText();
            // A null text gives 1*59+43 = 102; otherwise the result is 59 plus the text's hash.
            result = result * PRIME + ($text == null ? 43 : $text.hashCode());
            return result;
        }

        /**
         * このオブジェクトを文字列表記に変換します。
         *
         * @return 文字列表記
         */
        @Override
        public String toString() {
            return "CaptionContentValue.CaptionLine(text=" + this.getText() + ")";
        }
    }
}
