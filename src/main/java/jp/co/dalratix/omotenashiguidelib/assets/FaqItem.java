/*
 * Holds one FAQ question and answer bound from JSON, with the answer image kept as a UUID string
 * from "answer_image". getAnswerImageAsset turns that UUID into an IAsset through
 * AssetDecorator.findByUuid on every call. The result therefore reflects the assets known when it
 * is called, not when the JSON was parsed.
 */
package jp.co.dalratix.omotenashiguidelib.assets;

import com.fasterxml.jackson.annotation.JsonProperty;

import jp.co.dalratix.omotenashiguidelib.contents.IAsset;
import jp.co.dalratix.omotenashiguidelib.contents.IFaqItem;
import jp.co.dalratix.omotenashiguidelib.LocalizableText;
import jp.co.dalratix.omotenashiguidelib.resourcedecorators.AssetDecorator;

/**
 * {@code FaqData}に対する個別の質問セットの内容を保持します。
 *
 * <p>次の内容を保持します。</p>
 *
 * <ul>
 *   <li>ローカライズテキストの質問/回答、および回答イメージのアセットへの参照</li>
 *
 * </ul>
 *
 * @see FaqData
 */
class FaqItem implements IFaqItem {

    private final LocalizableText localizableQuestion;
    private final LocalizableText localizableAnswer;
    /**
     * Only the UUID is stored here; it is null when the JSON gives no image.
     */
    private final String answerImage;

    private FaqItem(@JsonProperty("question") LocalizableText localizableQuestion,
                      @JsonProperty("answer") LocalizableText localizableAnswer,
                      @JsonProperty("answer_image") String answerImage) {
        this.localizableQuestion = localizableQuestion;
        this.localizableAnswer = localizableAnswer;
        this.answerImage = answerImage;
    }

    /**
     * このアイテムに関連づけられた画像のUUID（ID）を返します。
     *
     * @return 画像のUUID（ID）
     *
     * @see IAsset
     */
    public String getAnswerImage() {
        return this.answerImage;
    }

    /**
     * このアイテムに関連づけられた画像のアセットデータを{@code IAsset}の形で返します。
     *
     * @return 画像のアセットデータ。画像が指定されていない場合は{@code null}。
     */
    @Override
    public IAsset getAnswerImageAsset() {
        String answerImageUUID = this.answerImage;
        // With no UUID there is no lookup, and the caller gets null to mean "no image".
        if (answerImageUUID == null) {
            return null;
        }

        // The lookup is repeated on each call and its result is not cached in this object.
        return AssetDecorator.findByUuid(answerImageUUID);
    }

    /**
     * 回答内容のローカライズテキストを返します。
     *
     * @return 回答内容のローカライズテキスト。
     */
    @Override
    public LocalizableText getLocalizableAnswer() {
        return localizableAnswer;
    }

    /**
     * 質問内容のローカライズテキストを返します。
     *
     * @return 質問内容のローカライズテキスト。
     */
    @Override
    public LocalizableText getLocalizableQuestion() {
        return localizableQuestion;
    }
}
