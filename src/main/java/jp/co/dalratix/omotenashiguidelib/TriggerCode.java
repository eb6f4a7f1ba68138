/*
 * Models a trigger code of the form type:spid:hex-payload. It is parsed from a URL-safe Base64
 * string passed through AESCryptor.a, and getEncryptedTriggerCode rebuilds such a string through
 * AESCryptor.b from toString. The payload is a BigInteger with a fixed bit width and splits into a
 * high identifier part and a low modifier part. The split width comes from the
 * TriggerPayloadDecorator held by OmotenashiGuide when one is set, and from a built-in table
 * otherwise. Equality and hashing both compare the toString form.
 */
package jp.co.dalratix.omotenashiguidelib;

import android.util.Base64;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

import jp.co.dalratix.omotenashiguidelib.resourcedecorators.TriggerPayloadDecorator;
import jp.co.dalratix.omotenashiguidelib.utils.AESCryptor;

/**
 * トリガーコードのクラスです。
 * トリガーコードからペイロードなどを分解し保持します。
 */
public class TriggerCode {

    /**
     * type and spid choose the identifier width and mark entrance codes (type 2, spid 0) and
     * sequential codes (type 5, spid 0, 16 bits).
     */
    final private int type;
    final private int spid;
    final private BigInteger payload;
    /**
     * Width kept separately because the BigInteger value keeps no leading zeros; it drives the
     * identifier/modifier split.
     */
    final private int payloadLength;

    /**
     * The same radix is used to parse the payload text and to format it back.
     */
    private static final int PAYLOAD_RADIX = 16;

    /**
     * 分解したペイロード（識別子とModifier）を表します。
     */
    public class ParsedPayload {
        public final TriggerCode identifier;
        public final BigInteger modifier;
        public final int modifierLength;

        /**
         * identifier is a whole TriggerCode with the modifier bits zeroed; modifier holds the low
         * modifierLength bits.
         */
        public ParsedPayload(TriggerCode identifier, BigInteger modifier, int modifierLength) {
            this.identifier = identifier;
            this.modifier = modifier;
            this.modifierLength = modifierLength;
        }
    }

    /**
     * コンストラクター
     */
    public TriggerCode(
            @JsonProperty("type") int type,
            @JsonProperty("spid") int spid,
            @JsonProperty("payload") String payload
    ) {
        this.type = type;
        this.spid = spid;
        // Non-hex characters make BigInteger throw NumberFormatException out of this constructor.
        this.payload = new BigInteger(payload, PAYLOAD_RADIX);
        // Four bits per hex digit, leading zeros included: "00ff" gives 16 bits, not 8.
        this.payloadLength = payload.length() * 4;
    }

    /**
     * 暗号化されたトリガーコードからインスタンスを作成
     */
    public static TriggerCode createFromEncryptedTriggerCode(String triggerCode) {
        try {

            // URL-safe Base64 without line wrapping, the same flags getEncryptedTriggerCode uses
            // for encoding.
            byte[] ba = android.util.Base64.decode(
                    triggerCode.getBytes("UTF-8"), android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
            byte[] ba2 = AESCryptor.a(ba);

            return createFromString(new String(ba2, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // After logging, the method returns null, which contentDownload and getSUDContent
            // treat as nothing to do.
            Logger2.exception(e);
        }

        return null;
    }

    /**
     * 文字列からトリガーコードのインスタンスを作成する。
     *
     * @param triggerCode 復号化されたトリガーコードの文字列
     * @return トリガーコードのインスタンス。要素数が不正な場合はNullを返す。
     */
    private static TriggerCode createFromString(String triggerCode) {

        String[] triggerCodeArray = triggerCode.split(":");
        // A missing field, or a payload containing ':', gives a field count other than three and
        // returns null. A non-numeric type or spid throws NumberFormatException, which reaches the
        // caller.
        if (triggerCodeArray.length != 3) {
            return null;
        }

        int type = Integer.parseInt(triggerCodeArray[0]);
        int spid = Integer.parseInt(triggerCodeArray[1]);
        String payload = triggerCodeArray[2];

        return new TriggerCode(type, spid, payload);
    }

    /**
     * ペイロードからModifierを取り出すためのマスクです。
     */
    private BigInteger getModifierMask() {
        // 2^m − 1 sets the low m bits: for an 18-bit modifier this is 0x3FFFF, and for 0 bits it
        // is 0, so parseModifier then returns 0.
        return BigInteger.valueOf(2).pow(getModifierLength()).subtract(BigInteger.ONE);
    }

    /**
     * このインスタンスと指定したインスタンスの内容が等しいかを判定します。
     * type,spid,payloadが等しければtrue、そうでないならfalseを返します。
     *
     * @param obj 判定対象のインスタンス
     * @return  type,spid,payloadが等しければtrue,そうでないならfalse
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof TriggerCode)) {
            return false;
        }

        TriggerCode triggerCode = (TriggerCode) obj;
        // Codes with the same type, spid and formatted payload are equal whatever string they were
        // parsed from; hashCode uses the same string so the two stay consistent.
        return this.toString().equals(triggerCode.toString());
    }

    /**
     * equalsと同じくトリガーコードの文字列からハッシュ値を求めます。
     */
    @Override
    public int hashCode() {
        return this.toString().hashCode();
    }

    /**
     * 暗号化されたトリガーコード文字列を取得
     */
    @Nullable
    public String getEncryptedTriggerCode() {
        try {

            // This is the reverse of createFromEncryptedTriggerCode; null is returned only when
            // the UTF-8 encoding is unavailable.
            byte[] encrypted = AESCryptor.b(this.toString().getBytes("UTF-8"));
            byte[] encoded = android.util.Base64.encode(encrypted, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);

            return new String(encoded, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            Logger2.exception(e);
        }

        return null;
    }

    /**
     * ペイロードのうち識別子のビット長を返します。
     */
    public int getIdentifierLength() {

        // Checked before the decorator, so for sequential codes the whole 16-bit payload is always
        // modifier.
        if (type == 5 && spid == 0 && payloadLength == 16) {
            return 0;
        }

        TriggerPayloadDecorator payloadDecorator = OmotenashiGuide.triggerPayloadDecorator;
        if (payloadDecorator != null) {
            // When a decorator is present it overrides the table below for every other code.
            return payloadDecorator.getIdentifierLength(type, spid, payloadLength);
        }

        // For example, type 5 with 32 bits and spid 1 gives 14 identifier bits; 64 bits with spid
        // 0 or 1 gives 24; other spids fall through.
        if (type == 5) switch (payloadLength) {
            case 16:
                return spid == 0 ? 0 : 16;

            case 32:
                if (spid == 0 || spid == 1 || spid == 2 || spid == 3) {
                    return 14;
                }
                break;

            case 64:
                if (spid == 0 || spid == 1) {
                    return 24;
                }
                break;
        }

        // Every other code is all identifier, leaving a 0-bit modifier.
        return payloadLength;
    }

    /**
     * ペイロードのうち識別子を除いた残り（Modifier）のビット長を返します。
     */
    public int getModifierLength() {
        // For type 5, spid 1, 32 bits: 32 − 14 = 18 modifier bits.
        return getPayloadLength() - getIdentifierLength();
    }

    /**
     * ペイロードを取得します。
     */
    public BigInteger getPayload() {
        return payload;
    }

    /**
     * ペイロードの長さを取得します。
     */
    public int getPayloadLength() {
        return payloadLength;
    }

    /**
     * ペイロードを16進数の形式の文字列で取得します。
     */
    public String getPayloadString() {
        return jp.co.dalratix.omotenashiguidelib.utils.PayloadFormatter.format(this.payload, PAYLOAD_RADIX, payloadLength);
    }

    /**
     * サービスidを取得します。
     */
    public int getSpid() {
        return spid;
    }

    /**
     * タイプを取得します。
     */
    public int getType() {
        return type;
    }

    /**
     * 現在のインスタンスがエントランス用スポットコードかどうかを返します。
     * @return エントランス用スポットコードであるならtrue。そうでなければfalse。
     */
    public boolean isAdHoc() {
        return type == 2 && spid == 0;
    }

    /**
     * 現在のインスタンスが、専用端末用コードかどうかを返します。
     * @return 専用端末用コードであるならtrue。そうでなければfalse。
     */
    public boolean isSequentialcode() {
        return (type == 5) && (spid == 0) && (payloadLength == 16);
    }

    /*
     * Modifierを0にした識別子のトリガーコードを取得します。
     * @return 識別子のトリガーコード
     */
    public TriggerCode parseIdentifier() {

        /* 右シフトでModifier部分を除去する。 */
        BigInteger shiftedLeftPayload = payload.shiftRight(getModifierLength());

        /* 元の位置に戻して、Modifierをすべて0にしたIdentifierを得る。 */
        BigInteger identifier = shiftedLeftPayload.shiftLeft(getModifierLength());

        // For payload 0x12345678 with an 18-bit modifier: shifting right 18 gives 0x48D, and
        // shifting left 18 gives 0x12340000. The new code recomputes its width from the formatted
        // string.
        return new TriggerCode(type, spid,
                jp.co.dalratix.omotenashiguidelib.utils.PayloadFormatter.format(identifier, PAYLOAD_RADIX, payloadLength));
    }

    /**
     * ペイロードからModifierを取り出します。
     * @return Modifier
     */
    public BigInteger parseModifier() {
        // Same example: 0x12345678 AND 0x3FFFF gives 0x05678, and adding the identifier 0x12340000
        // restores the payload.
        return this.payload.and(getModifierMask());
    }

    /**
     * ペイロードを識別子とModifierに分解します。
     * @return 分解したペイロード
     */
    public ParsedPayload parsePayload() {
        TriggerCode identifier = this.parseIdentifier();
        if (identifier == null) {
            return null;
        }

        return new ParsedPayload(identifier, parseModifier(), getModifierLength());
    }

    /**
     * トリガーコードの文字列を取得します。
     * @return トリガーコードの文字列
     */
    @Override
    public String toString() {
        // Produces the type:spid:hex form that createFromString parses and that equals, hashCode
        // and getEncryptedTriggerCode are built on.
        return type + ":" + spid + ":" + getPayloadString();
    }
}
